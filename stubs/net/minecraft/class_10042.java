/** Stand-in for Minecraft's LivingEntityRenderState (intermediary class_10042). */
package net.minecraft;

public class class_10042 extends class_10017 {
    /** relativeHeadYaw, degrees */
    public float field_53447;
    /** pitch, degrees */
    public float field_53448;
    /** limbSwingAnimationProgress */
    public float field_53450;
    /** limbSwingAmplitude */
    public float field_53451;
}
