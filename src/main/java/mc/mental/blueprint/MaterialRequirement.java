/*
 * Describes one required build material and its count. The codec reads an item field as a single
 * string and a count limited to 1..100,000. Material parses that string as a registered item id
 * or, with a leading '#', as an item tag id. Matching, the icon and the display name each branch
 * on whichever of the two is set.
 */
package mc.mental.blueprint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * One line of a build recipe: a concrete item, or any member of a tag such as
 * {@code #minecraft:planks}.
 */
public record MaterialRequirement(Material material, int count) {

    /** Largest per-line count. */
    public static final int MAX_COUNT = 100_000;

    /**
     * Counts outside 1..MAX_COUNT fail decoding rather than being clamped.
     */
    public static final Codec<MaterialRequirement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Material.CODEC.fieldOf("item").forGetter(MaterialRequirement::material),
            Codec.intRange(1, MAX_COUNT).fieldOf("count").forGetter(MaterialRequirement::count)
    ).apply(instance, MaterialRequirement::new));

    public boolean matches(class_1799 stack) {
        return material.matches(stack);
    }

    /** An item line: either a concrete item or a tag ({@code #minecraft:planks}). */
    public record Material(Optional<class_6862<class_1792>> tag, Optional<class_1792> item) {

        public static final Codec<Material> CODEC = Codec.STRING.comapFlatMap(Material::parse, Material::serialize);

        /**
         * Exactly one side is present, so the orElseThrow calls below only run on the side that is
         * set.
         */
        public Material {
            if (tag.isPresent() == item.isPresent()) {
                throw new IllegalArgumentException("Exactly one of tag or item must be set");
            }
        }

        /**
         * Only items are looked up: a tag id is accepted whether or not the tag exists, while an
         * unregistered item id is an error. Text the id parser rejects, such as an id with
         * uppercase letters, is an error for both.
         */
        public static DataResult<Material> parse(String raw) {
            boolean isTag = raw.startsWith("#");
            class_2960 id = class_2960.method_12829(isTag ? raw.substring(1) : raw);
            if (id == null) {
                return DataResult.error(() -> "Invalid item or tag id: " + raw);
            }
            if (isTag) {
                return DataResult.success(new Material(Optional.of(class_6862.method_40092(class_7924.field_41197, id)), Optional.empty()));
            }
            Optional<class_1792> item = class_7923.field_41178.method_17966(id);
            if (item.isEmpty()) {
                return DataResult.error(() -> "Unknown item: " + raw);
            }
            return DataResult.success(new Material(Optional.empty(), item));
        }

        public String serialize() {
            // Inverse of parse: a tag gets its '#' back, and an item is written as its registry
            // id.
            return tag.map(t -> "#" + t.comp_327())
                    .orElseGet(() -> class_7923.field_41178.method_10221(item.orElseThrow()).toString());
        }

        public boolean matches(class_1799 stack) {
            return tag.map(stack::method_31573).orElseGet(() -> stack.method_31574(item.orElseThrow()));
        }

        public class_1792 icon() {
            // For a tag, shows its first bound member; an unknown or empty tag falls back to a
            // fixed item.
            return item.orElseGet(() -> tag
                    .flatMap(class_7923.field_41178::method_46733)
                    .flatMap(holders -> holders.method_40239().findFirst())
                    .map(class_6880::comp_349)
                    .orElse(class_1802.field_8077));
        }

        public class_2561 displayName() {
            // Builds a translation key from the tag id with slashes turned into dots, so
            // c:ingots/iron becomes tag.item.c.ingots.iron, with the literal #c:ingots/iron text
            // as fallback.
            return tag
                    .<class_2561>map(t -> class_2561.method_48321(
                            "tag.item." + t.comp_327().method_12836() + "." + t.comp_327().method_12832().replace('/', '.'),
                            "#" + t.comp_327()))
                    .orElseGet(() -> item.orElseThrow().method_63680());
        }
    }
}
