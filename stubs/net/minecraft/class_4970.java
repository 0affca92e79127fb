/** Stand-in for Minecraft's AbstractBlock (intermediary class_4970). */
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import org.jetbrains.annotations.Nullable;

/** The behaviour shared by all blocks, driven by their settings. */
public abstract class class_4970 {
    protected final class_2251 field_23155;

    protected class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    /** Blocks carry no serializable data besides their kind, so the codec just builds one from default settings. */
    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return MapCodec.unit(() -> factory.apply(class_2251.method_9637()));
    }

    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
            class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
            class_3965 hit) {
        return class_1269.field_5811;
    }

    /** Turns every direction-valued property; a quarter turn swaps the x and z axes. */
    @SuppressWarnings("unchecked")
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // The game's default rotate returns the state unchanged and leaves turning to each block;
        // this stub turns every direction property by the rotation and, on a quarter turn, swaps
        // an x axis value for z and back, leaving y alone.
        boolean quarter = rotation == class_2470.field_11463 || rotation == class_2470.field_11465;
        for (class_2769<?> property : state.method_11656().keySet()) {
            if (property.method_11902() == class_2350.class) {
                class_2769<class_2350> facing = (class_2769<class_2350>) property;
                state = state.method_11657(facing, rotation.method_10503(state.method_11654(facing)));
            } else if (property.method_11902() == class_2350.class_2351.class && quarter) {
                class_2769<class_2350.class_2351> axis = (class_2769<class_2350.class_2351>) property;
                class_2350.class_2351 value = state.method_11654(axis);
                state = state.method_11657(axis, value == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11051
                        : value == class_2350.class_2351.field_11051 ? class_2350.class_2351.field_11048 : value);
            }
        }
        return state;
    }

    /** Mirrors every direction-valued property. */
    @SuppressWarnings("unchecked")
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // The game's default mirror returns the state unchanged; here every direction property is
        // mirrored, while axis properties keep their value.
        for (class_2769<?> property : state.method_11656().keySet()) {
            if (property.method_11902() == class_2350.class) {
                class_2769<class_2350> facing = (class_2769<class_2350>) property;
                state = state.method_11657(facing, mirror.method_10343(state.method_11654(facing)));
            }
        }
        return state;
    }

    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
        return field_23155.collidable ? class_265.fullCube() : class_265.empty();
    }

    protected class_3610 method_9545(class_2680 state) {
        return class_3610.EMPTY;
    }

    /** Stand-in for AbstractBlock.Settings (intermediary class_2251). */
    public static class class_2251 {
        class_3620 mapColor = class_3620.field_16008;
        float hardness;
        class_2498 sounds = class_2498.field_11544;
        boolean dropsNothing;
        @Nullable Supplier<? extends class_1935> drops;
        @Nullable class_5321<class_2248> registryKey;
        boolean collidable = true;
        boolean toolRequired;
        boolean replaceable;
        boolean air;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_31710(class_3620 color) {
            mapColor = color;
            return this;
        }

        public class_2251 method_9629(float hardness, float resistance) {
            // The resistance argument is dropped in this stub; the game's settings keep it as
            // blast resistance.
            this.hardness = hardness;
            return this;
        }

        public class_2251 method_9632(float strength) {
            return method_9629(strength, strength);
        }

        public class_2251 method_9618() {
            return method_9632(0.0F);
        }

        public class_2251 method_9626(class_2498 group) {
            sounds = group;
            return this;
        }

        public class_2251 method_42327() {
            dropsNothing = true;
            return this;
        }

        /** Stand-in: breaking drops this item instead of the block's own. */
        public class_2251 drops(Supplier<? extends class_1935> item) {
            drops = item;
            return this;
        }

        public class_2251 method_50012(class_3619 behavior) {
            // The piston behaviour is ignored in this stub, unlike the game, whose settings store
            // it.
            return this;
        }

        public class_2251 method_9631(ToIntFunction<class_2680> light) {
            // The luminance function is ignored here, so no block gives light; the game's settings
            // store it and use it per state.
            return this;
        }

        public class_2251 method_63500(class_5321<class_2248> key) {
            registryKey = key;
            return this;
        }

        public class_2251 method_9634() {
            collidable = false;
            return this;
        }

        public class_2251 method_29292() {
            toolRequired = true;
            return this;
        }

        public class_2251 method_51371() {
            replaceable = true;
            return this;
        }

        public class_2251 method_26250() {
            air = true;
            return this;
        }
    }

    /** Stand-in for AbstractBlock.AbstractBlockState (intermediary class_4971): a block and its property values. */
    public abstract static class class_4971 {
        private final class_2248 block;
        private final Map<class_2769<?>, Comparable<?>> values;
        private final int hash;

        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
            this.block = block;
            this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
            this.hash = System.identityHashCode(block) * 31 + this.values.hashCode();
        }

        private class_2680 self() {
            return (class_2680) this;
        }

        public class_2248 method_26204() {
            return block;
        }

        public boolean method_27852(class_2248 other) {
            return block == other;
        }

        public boolean method_26164(class_6862<class_2248> tag) {
            return class_7923.field_41175.isIn(block, tag);
        }

        /** The property values, ordered by property name. */
        public Map<class_2769<?>, Comparable<?>> method_11656() {
            return values;
        }

        public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) {
                throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
            }
            return property.method_11902().cast(value);
        }

        public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
            if (!values.containsKey(property)) {
                throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
            }
            if (!property.method_11898().contains(value)) {
                throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
            }
            if (value.equals(values.get(property))) {
                return self();
            }
            // The game hands back a shared, precomputed state, so its states are equal only when
            // identical; this stub builds a new state on each change, and states are matched by
            // block identity and property values instead.
            Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
            changed.put(property, value);
            return new class_2680(block, changed);
        }

        public boolean method_26215() {
            return block.field_23155.air;
        }

        public boolean method_45474() {
            return block.field_23155.replaceable;
        }

        public float method_26214(class_1922 world, class_2338 pos) {
            return block.field_23155.hardness;
        }

        public boolean method_29291() {
            return block.field_23155.toolRequired;
        }

        public class_3620 method_26205(class_1922 world, class_2338 pos) {
            return block.field_23155.mapColor;
        }

        public class_2498 method_26231() {
            return block.field_23155.sounds;
        }

        public class_265 method_26220(class_1922 world, class_2338 pos) {
            return block.method_9549(self(), world, pos);
        }

        /** Only a full-cube collision shape has full square sides. */
        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) {
            return method_26220(world, pos).isFullCube();
        }

        public class_3610 method_26227() {
            return block.method_9545(self());
        }

        /** Stand-in only (onUseWithItem): the block's use with the stack in hand, for the host's interactions. */
        public class_1269 useWithItem(class_1799 stack, class_1937 world, class_1657 player, class_1268 hand,
                class_3965 hit) {
            return block.method_55765(stack, self(), world, hit.method_17777(), player, hand, hit);
        }

        /** Stand-in only (onUse): the block's use with an empty hand, for the host's interactions. */
        public class_1269 use(class_1937 world, class_1657 player, class_3965 hit) {
            return block.method_55766(self(), world, hit.method_17777(), player, hit);
        }

        public class_2680 method_26186(class_2470 rotation) {
            return block.method_9598(self(), rotation);
        }

        public class_2680 method_26185(class_2415 mirror) {
            return block.method_9569(self(), mirror);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_4971 s && s.block == block && s.values.equals(values);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public String toString() {
            // The game's state text is the block's own text followed by bracketed property values;
            // this stub uses the block-argument syntax typed in commands, so the two differ.
            return class_2259.method_9685(self());
        }
    }
}
