package mc.mental.resident;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_4076;
import net.minecraft.class_4844;

/**
 * A snapshot of a villager the settlement knows about: a plain copy of the facts
 * that matter for planning. {@link #entityId} is the link back to the entity; the
 * other fields stand on their own.
 */
public record ResidentRecord(
        UUID entityId,
        class_2960 profession,
        int professionLevel,
        boolean child,
        Optional<class_2338> home,
        Optional<class_2338> jobSite,
        class_2338 lastKnownPos,
        long registeredGameTime) {

    /** A villager with no profession. */
    public static final class_2960 NO_PROFESSION = class_2960.method_60656("none");

    /** A villager that cannot take a job. */
    public static final class_2960 NITWIT = class_2960.method_60656("nitwit");

    /**
     * Only "entity" and "last_known_pos" are required on decode. A missing profession reads as
     * NO_PROFESSION, a missing level as 1, a missing child flag as false and a missing
     * registration time as 0.
     */
    public static final Codec<ResidentRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_4844.field_25122.fieldOf("entity").forGetter(ResidentRecord::entityId),
            class_2960.field_25139.optionalFieldOf("profession", NO_PROFESSION).forGetter(ResidentRecord::profession),
            Codec.INT.optionalFieldOf("profession_level", 1).forGetter(ResidentRecord::professionLevel),
            Codec.BOOL.optionalFieldOf("child", false).forGetter(ResidentRecord::child),
            class_2338.field_25064.optionalFieldOf("home").forGetter(ResidentRecord::home),
            class_2338.field_25064.optionalFieldOf("job_site").forGetter(ResidentRecord::jobSite),
            class_2338.field_25064.fieldOf("last_known_pos").forGetter(ResidentRecord::lastKnownPos),
            Codec.LONG.optionalFieldOf("registered_game_time", 0L).forGetter(ResidentRecord::registeredGameTime)
    ).apply(i, ResidentRecord::new));

    /**
     * Every position goes through method_10062 here, so records built by the codec, by
     * withRegisteredGameTime or directly all hold positions treated the same way. A null position
     * or null Optional throws here.
     */
    public ResidentRecord {
        lastKnownPos = lastKnownPos.method_10062();
        home = home.map(class_2338::method_10062);
        jobSite = jobSite.map(class_2338::method_10062);
    }

    public boolean isAdult() {
        return !child;
    }

    /** Whether this villager follows a working profession. */
    public boolean isEmployed() {
        // Children never count as employed, whatever profession they carry.
        return isAdult() && !profession.equals(NO_PROFESSION) && !profession.equals(NITWIT);
    }

    /**
     * Whether {@code newer} describes a meaningfully different villager, as opposed
     * to one merely observed at a slightly different position.
     *
     * <p>Position only counts once it crosses a chunk section boundary on the X or Z
     * axis.
     */
    public boolean hasMeaningfulChangesComparedTo(ResidentRecord newer) {
        // entityId and registeredGameTime are left out, so a restamped copy of the same villager
        // is never a meaningful change. Y is ignored, so climbing or descending alone never counts
        // either.
        return !profession.equals(newer.profession)
                || professionLevel != newer.professionLevel
                || child != newer.child
                || !home.equals(newer.home)
                || !jobSite.equals(newer.jobSite)
                || (class_4076.method_18675(lastKnownPos.method_10263())
                        != class_4076.method_18675(newer.lastKnownPos.method_10263()))
                || (class_4076.method_18675(lastKnownPos.method_10260())
                        != class_4076.method_18675(newer.lastKnownPos.method_10260()));
    }

    /** A copy restamped with the given game time. */
    public ResidentRecord withRegisteredGameTime(long time) {
        return new ResidentRecord(entityId, profession, professionLevel, child, home, jobSite, lastKnownPos, time);
    }
}
