/*
 * Models one translatable message in a placement report: a severity, a translation key and string
 * arguments. The error, warning and info factories prepend a shared key prefix and turn each
 * argument into a string, while fullKeyError takes a complete key as is. message() passes the key
 * and the arguments to a translatable text, and STREAM_CODEC encodes severity, key and arguments
 * in that order.
 */
package mc.mental.placement;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_7995;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** One error, warning or note in a placement report. */
public record PlacementIssue(Severity severity, String translationKey, List<String> args) {
    public enum Severity {
        INFO, WARNING, ERROR;
    }

    /**
     * Severity is encoded as its ordinal and decoded by indexing values(). Reordering INFO,
     * WARNING and ERROR changes both the encoded numbers and the severity sort that
     * PlacementReport relies on.
     */
    private static final class_9139<ByteBuf, Severity> SEVERITY_STREAM_CODEC = class_9135.method_56375(
            class_7995.method_47914(Enum::ordinal, Severity.values(), class_7995.class_7996.field_41666), Enum::ordinal
    );
    public static final class_9139<ByteBuf, PlacementIssue> STREAM_CODEC = class_9139.method_56436(
            SEVERITY_STREAM_CODEC, PlacementIssue::severity,
            class_9135.method_56364(256), PlacementIssue::translationKey,
            class_9135.method_56364(256).method_56433(class_9135.method_58000(8)), PlacementIssue::args,
            PlacementIssue::new
    );

    private static final String PREFIX = "placement.village-master.issue.";

    /**
     * Copying detaches args from the caller's list and makes it unmodifiable. List.copyOf throws
     * on a null list or on any null element.
     */
    public PlacementIssue {
        args = List.copyOf(args);
    }

    /**
     * For example, error("too_far", 70, 64) yields key "placement.village-master.issue.too_far"
     * with args ["70", "64"].
     */
    public static PlacementIssue error(String key, Object... args) {
        return new PlacementIssue(Severity.ERROR, PREFIX + key, stringify(args));
    }

    public static PlacementIssue info(String key, Object... args) {
        return new PlacementIssue(Severity.INFO, PREFIX + key, stringify(args));
    }

    public static PlacementIssue warning(String key, Object... args) {
        return new PlacementIssue(Severity.WARNING, PREFIX + key, stringify(args));
    }

    /**
     * The key is used unchanged, so the caller must supply the full translation key, prefix
     * included if one is needed.
     */
    public static PlacementIssue fullKeyError(String fullTranslationKey, List<String> args) {
        return new PlacementIssue(Severity.ERROR, fullTranslationKey, args);
    }

    /**
     * String.valueOf turns a null argument into the text "null", so the prefixed factories never
     * trip the null check in the constructor.
     */
    private static List<String> stringify(Object[] args) {
        return Arrays.stream(args).map(String::valueOf).toList();
    }

    public class_2561 message() {
        return class_2561.method_43469(translationKey, args.toArray());
    }
}
