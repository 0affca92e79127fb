package mc.mental.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_2960;

/** An accepted quest: its template, when it was accepted, per-objective progress and an
 * optional target. */
public record ActiveQuest(
        class_2960 template,
        long acceptedGameTime,
        // One counter per objective.
        List<Integer> progress,
        // Where the player was sent, set through withTarget.
        Optional<class_2338> target,
        // The dimension `target` is in.
        Optional<class_2960> targetDimension
) {

    /** Enough counters for any quest template's objectives. */
    public static final int MAX_OBJECTIVES = 4;

    /**
     * A missing accepted_game_time decodes as 0 and a missing progress as no counters. A progress
     * list longer than MAX_OBJECTIVES fails to decode rather than being truncated.
     */
    public static final Codec<ActiveQuest> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            class_2960.field_25139.fieldOf("template").forGetter(ActiveQuest::template),
            Codec.LONG.optionalFieldOf("accepted_game_time", 0L).forGetter(ActiveQuest::acceptedGameTime),
            Codec.INT.sizeLimitedListOf(MAX_OBJECTIVES).optionalFieldOf("progress", List.of())
                    .forGetter(ActiveQuest::progress),
            class_2338.field_25064.optionalFieldOf("target").forGetter(ActiveQuest::target),
            class_2960.field_25139.optionalFieldOf("target_dimension").forGetter(ActiveQuest::targetDimension)
    ).apply(instance, ActiveQuest::new));

    public ActiveQuest {
        // Keeps only the first MAX_OBJECTIVES counters and stores an unmodifiable copy. A null
        // counter throws here.
        progress = List.copyOf(progress.size() > MAX_OBJECTIVES
                ? progress.subList(0, MAX_OBJECTIVES) : progress);
        target = target.map(class_2338::method_10062);
    }

    public static ActiveQuest start(final class_2960 template, final int objectiveCount, final long gameTime) {
        // The counter count is clamped, so -1 gives no counters and 6 gives four.
        return new ActiveQuest(template, gameTime, Collections.nCopies(Math.clamp(objectiveCount, 0, MAX_OBJECTIVES), 0),
                Optional.empty(), Optional.empty());
    }

    public int progressOf(final int objective) {
        // Reading an objective that does not exist gives 0 instead of throwing.
        return objective >= 0 && objective < progress.size() ? progress.get(objective) : 0;
    }

    /** A copy with one counter replaced (ignored when the objective doesn't exist or the
     * counter is unchanged). */
    public ActiveQuest withProgress(final int objective, final int value) {
        // Negative values are stored as 0, so writing -1 over a 0 still returns a new, equal copy.
        if (objective < 0 || objective >= progress.size() || progress.get(objective) == value) {
            return this;
        }

        List<Integer> updated = new ArrayList<>(progress);
        updated.set(objective, Math.max(0, value));
        return new ActiveQuest(template, acceptedGameTime, updated, target, targetDimension);
    }

    public ActiveQuest withTarget(final class_2338 pos, final class_2960 dimension) {
        // Replaces any earlier target and dimension together and keeps progress as it is.
        return new ActiveQuest(template, acceptedGameTime, progress, Optional.of(pos), Optional.of(dimension));
    }
}
