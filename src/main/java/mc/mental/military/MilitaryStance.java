package mc.mental.military;

import com.mojang.serialization.Codec;

import net.minecraft.class_3542;

/**
 * The orders a settlement's militia can stand under. {@link #STAND_DOWN} is the default and the
 * only one under which the militia is not mustered.
 */
public enum MilitaryStance implements class_3542 {
    /**
     * The first argument is what CODEC writes and reads, and it is also part of the translation
     * keys; renaming one breaks stored records and keys. The second is the engage range in blocks.
     */
    STAND_DOWN("stand_down", 0),
    DEFEND("defend", 12),
    PATROL("patrol", 14),
    /** The militia follows its commander. */
    FOLLOW("follow", 12),
    AGGRESSIVE("aggressive", 24);

    public static final Codec<MilitaryStance> CODEC = class_3542.method_28140(MilitaryStance::values);

    private final String serializedName;
    private final int engageRange;

    MilitaryStance(String serializedName, int engageRange) {
        this.serializedName = serializedName;
        this.engageRange = engageRange;
    }

    /** The engagement range of this order, in blocks. */
    public int engageRange() {
        return engageRange;
    }

    /** Whether the militia is called up under this order. */
    public boolean isMustered() {
        return this != STAND_DOWN;
    }

    /** The translation key of this order's name. */
    public String translationKey() {
        // DEFEND gives "military.village-master.stance.defend", and its tooltip key ends in
        // ".defend.tip".
        return "military.village-master.stance." + serializedName;
    }

    /** The translation key of this order's tooltip. */
    public String descriptionKey() {
        return translationKey() + ".tip";
    }

    @Override
    public String method_15434() {
        return serializedName;
    }
}
