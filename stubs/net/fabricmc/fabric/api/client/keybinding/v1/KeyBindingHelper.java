/** Stand-in for Fabric API's KeyBindingHelper (class_304 itself keeps the list of all bindings). */
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final Set<class_304> REGISTERED = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<>()));

    private KeyBindingHelper() {
    }

    /** Returns the binding; registering the same binding twice throws {@link IllegalArgumentException}. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        if (!REGISTERED.add(keyBinding)) {
            throw new IllegalArgumentException("Attempted to register a key binding twice: " + keyBinding);
        }
        return keyBinding;
    }
}
