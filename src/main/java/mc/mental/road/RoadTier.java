package mc.mental.road;

import java.util.function.Function;

import mc.mental.VillageMaster;
import mc.mental.config.SettlementConfig;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * How travel-worthy a block is for a villager, from least to most road-like.
 *
 * <p>Each tier other than {@link #NONE} is defined by a block tag.
 */
public enum RoadTier {
    /**
     * NONE has no tag, so matches is always false for it.
     */
    NONE(null),
    DIRT_PATH(tag("road/dirt_path")),
    GRAVEL(tag("road/gravel")),
    PAVED(tag("road/paved"));

    @Nullable
    private final class_6862<class_2248> tag;

    private static class_6862<class_2248> tag(String path) {
        return class_6862.method_40092(class_7924.field_41254, VillageMaster.id(path));
    }

    RoadTier(@Nullable class_6862<class_2248> tag) {
        this.tag = tag;
    }

    /** The best tier {@code state} counts as, tested from the highest tier down. */
    public static RoadTier of(class_2680 state) {
        // Order matters: a block in several tags takes the highest one. For example, a block
        // tagged both gravel and paved counts as PAVED.
        if (PAVED.matches(state)) {
            return PAVED;
        }
        if (GRAVEL.matches(state)) {
            return GRAVEL;
        }
        return DIRT_PATH.matches(state) ? DIRT_PATH : NONE;
    }

    /**
     * The tier underfoot.
     *
     * <p>Checks the block the feet stand <em>in</em> first, and falls back to the one
     * below when that is not a road.
     */
    public static RoadTier underFeet(Function<class_2338, class_2680> states, class_2338 feet) {
        RoadTier tier = of(states.apply(feet));
        // The block below is tested only when the feet block is no road, so a road at the feet
        // wins over whatever lies beneath.
        return tier != NONE ? tier : of(states.apply(feet.method_10074()));
    }

    private boolean matches(class_2680 state) {
        return tag != null && state.method_26164(tag);
    }

    public boolean isRoad() {
        return this != NONE;
    }

    public double speedBonus() {
        // The config is read on every call, so changed bonuses apply at the next evaluation.
        SettlementConfig config = SettlementConfig.get();
        return switch (this) {
            case NONE -> 0.0;
            case DIRT_PATH -> config.dirtPathSpeedBonus;
            case GRAVEL -> config.gravelRoadSpeedBonus;
            case PAVED -> config.pavedRoadSpeedBonus;
        };
    }
}
