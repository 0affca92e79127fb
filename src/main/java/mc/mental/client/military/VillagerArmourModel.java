package mc.mental.client.military;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10080;
import net.minecraft.class_1304;
import net.minecraft.class_1921;
import net.minecraft.class_3532;
import net.minecraft.class_583;
import net.minecraft.class_630;

/**
 * Renders exactly ONE worn piece by showing only the matching part of the villager's own skeleton.
 *
 * <p>A helmet is drawn on the villager's {@code head}, a chestpiece on its {@code body}, leggings
 * on the body and both legs, and boots on both legs. The head and the body depth are stretched
 * slightly so the armour sits over the bare villager.</p>
 */
@Environment(EnvType.CLIENT)
public class VillagerArmourModel extends class_583<class_10080> {

    /**
     * π / 180: head angles in the state are degrees, while part rotations are radians.
     */
    private static final float DEGREES_TO_RADIANS = 0.017453292F;

    /** Scale applied to the head and the body depth so the armour sits over the villager. */
    private static final float HEAD_STRETCH = 1.25f;
    private static final float BODY_DEPTH_STRETCH = 1.25f;
    /** Sideways spread applied to the legs. */
    private static final float LEG_SPREAD = 1.1f;

    private final class_1304 slot;

    private final class_630 head;
    private final class_630 hat;
    private final class_630 body;
    private final class_630 rightArm;
    private final class_630 leftArm;
    private final class_630 rightLeg;
    private final class_630 leftLeg;

    public VillagerArmourModel(class_630 root, class_1304 slot) {
        super(root, class_1921::method_25448);
        this.slot = slot;
        this.head = root.method_32086("head");
        // The hat part is optional; when the skeleton lacks it, the field stays null and only the
        // head is toggled.
        this.hat = this.head.method_41919("hat") ? this.head.method_32086("hat") : null;
        this.body = root.method_32086("body");
        this.rightArm = root.method_32086("right_arm");
        this.leftArm = root.method_32086("left_arm");
        this.rightLeg = root.method_32086("right_leg");
        this.leftLeg = root.method_32086("left_leg");
    }

    @Override
    public void method_2819(class_10080 state) {
        super.method_2819(state);
        // Visibility is set on every pose update, so the one model per slot never shows another
        // slot's parts.
        showOnlyThisPiece();

        // Track the look direction, as the villager body does, so the armour turns with its head.
        this.head.field_3675 = state.field_53447 * DEGREES_TO_RADIANS;
        this.head.field_3654 = state.field_53448 * DEGREES_TO_RADIANS;

        // Carry the villager's head shake over to the helmet.
        if (state.field_53605) {
            this.head.field_3674 = 0.3f * class_3532.method_15374(0.45f * state.field_53328);
            // While shaking, the head is tilted to a fixed pitch, replacing the look pitch set
            // above. The roll swings ±0.3 rad with the sine of 0.45 × the state's age.
            this.head.field_3654 = 0.4f;
        } else {
            this.head.field_3674 = 0.0f;
        }
        this.head.field_37939 = HEAD_STRETCH;

        // The legs swing on the villager's gait; the boots follow the leg they cover.
        float legSwing = class_3532.method_15362(state.field_53450 * 0.6662f) * 1.4f * state.field_53451 * 0.5f;
        this.rightLeg.field_3654 = legSwing;
        this.leftLeg.field_3654 = -legSwing;
        // This multiplies the current pivot, so it relies on each update starting from the default
        // pose; otherwise the spread would grow every frame.
        this.rightLeg.field_3657 *= LEG_SPREAD;
        this.leftLeg.field_3657 *= LEG_SPREAD;

        this.body.field_37940 = BODY_DEPTH_STRETCH;
    }

    /**
     * Shows only the parts this slot's armour covers; the arms are always hidden.
     */
    private void showOnlyThisPiece() {
        boolean helmet = this.slot == class_1304.field_6169;
        boolean chestplate = this.slot == class_1304.field_6174;
        boolean leggings = this.slot == class_1304.field_6172;
        boolean boots = this.slot == class_1304.field_6166;

        this.head.field_3665 = helmet;
        if (this.hat != null) {
            this.hat.field_3665 = helmet;
        }
        // The body part shows for chestpieces and for leggings.
        this.body.field_3665 = chestplate || leggings;
        // The arms are hidden for every slot, chestpieces included.
        this.rightArm.field_3665 = false;
        this.leftArm.field_3665 = false;
        this.rightLeg.field_3665 = leggings || boots;
        this.leftLeg.field_3665 = leggings || boots;
    }
}
