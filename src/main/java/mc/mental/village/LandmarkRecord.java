/*
 * Describes one settlement landmark by kind, block position and point-of-interest type id, and
 * serializes it through CODEC as the fields type, pos and poi. The compact constructor normalizes
 * pos, so records built directly and records decoded by CODEC hold the same form.
 */
package mc.mental.village;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3542;

/**
 * One landmark block in a settlement: a bed, a bell, or a job site.
 */
public record LandmarkRecord(Type type, class_2338 pos, class_2960 poiType) {
    public static final Codec<LandmarkRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Type.CODEC.fieldOf("type").forGetter(LandmarkRecord::type),
            class_2338.field_25064.fieldOf("pos").forGetter(LandmarkRecord::pos),
            class_2960.field_25139.fieldOf("poi").forGetter(LandmarkRecord::poiType)
    ).apply(instance, LandmarkRecord::new));

    public LandmarkRecord {
        // Runs on every construction, CODEC decoding included, so the stored position is always
        // the method_10062 result of the one passed in.
        pos = pos.method_10062();
    }

    public enum Type implements class_3542 {
        BED("bed"),
        BELL("bell"),
        JOB_SITE("job_site");

        public static final Codec<Type> CODEC = class_3542.method_28140(Type::values);

        private final String serializedName;

        Type(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String method_15434() {
            return serializedName;
        }
    }
}
