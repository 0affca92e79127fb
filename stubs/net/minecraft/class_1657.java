/** Stand-in for Minecraft's PlayerEntity (intermediary class_1657). */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import org.jetbrains.annotations.Nullable;

/** A player: profile, inventory (the main hand is its selected hotbar slot) and game mode. */
public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private boolean creative;
    private boolean spectator;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.getId());
        setBaseAttribute(class_5134.field_23719, 0.1);
        setBaseAttribute(class_5134.field_23721, 1.0);
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    /** Shows the message (chat, or the action bar with {@code overlay}): the host's players print it. */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    public boolean method_7325() {
        return spectator;
    }

    public boolean method_56992() {
        return creative;
    }

    public boolean method_7294() {
        return !spectator;
    }

    /** Stand-in only: the game mode as two flags (survival when both are false). */
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.field_6173 ? inventory.getSelectedStack() : super.method_6118(slot);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) {
            inventory.method_5447(inventory.getSelectedSlot(), stack);
        } else {
            super.method_5673(slot, stack);
        }
    }

    /** Drops the stack as an item entity just below the eyes; null for an empty stack. */
    public @Nullable class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        class_1542 item = new class_1542(method_37908(), method_23317(), method_33571().field_1351 - 0.3, method_23321(),
                stack);
        method_37908().method_8649(item);
        return item;
    }
}
