/** Stand-in for Minecraft's PersistentStateType (intermediary class_10741). */
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;

/** The id a state is saved under, how to make a fresh one, and its codec for saving and loading. */
public record class_10741<T extends class_18>(String id, Supplier<T> constructor, Codec<T> codec,
        @Nullable class_4284 dataFixType) {
}
