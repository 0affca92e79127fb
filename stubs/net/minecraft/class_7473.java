/** Stand-in for Minecraft's PointOfInterestTypeTags (intermediary class_7473). */
package net.minecraft;

public final class class_7473 {
    /** ACQUIRABLE_JOB_SITE */
    public static final class_6862<class_4158> field_39262 =
            class_6862.method_40092(class_7923.field_41128.method_30517(), class_2960.method_60656("acquirable_job_site"));

    private class_7473() {
    }
}
