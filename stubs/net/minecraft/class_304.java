/** Stand-in for Minecraft's KeyBinding (intermediary class_304). */
package net.minecraft;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A named binding to one key or mouse button that counts its presses until they are consumed. */
public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();
    private static final Map<Integer, String> KEY_NAMES = Map.of(32, "Space", 256, "Escape", 257, "Enter",
            258, "Tab", 259, "Backspace", 266, "Page Up", 267, "Page Down");
    private static final String[] MOUSE_NAMES = {"Left", "Right", "Middle"};

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    /** wasPressed: consumes one counted press. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** getBoundKeyLocalizedText: a letter or digit as itself, other keys and buttons by their translated name. */
    public class_2561 method_16007() {
        if (type == class_3675.class_307.field_1672) {
            String name = code < MOUSE_NAMES.length ? MOUSE_NAMES[code] : "Button " + (code + 1);
            return class_2561.method_48321("key.mouse." + name.toLowerCase(Locale.ROOT).replace(" ", "."),
                    code < MOUSE_NAMES.length ? name + " Button" : name);
        }
        if (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9') {
            return class_2561.method_43470(String.valueOf((char) code));
        }
        String name = KEY_NAMES.getOrDefault(code, "Key " + code);
        return class_2561.method_48321("key.keyboard." + name.toLowerCase(Locale.ROOT).replace(' ', '.'), name);
    }

    @Override
    public String toString() {
        return translationKey + " (" + category + ")";
    }

    /** Stand-in only: one press of this binding, counted until {@link #method_1436} takes it. */
    public void press() {
        timesPressed++;
    }

    /** Stand-in only: one press of a physical key or button; every binding bound to it counts it. */
    public static void press(class_3675.class_307 type, int code) {
        for (class_304 binding : ALL) {
            if (binding.type == type && binding.code == code) {
                binding.press();
            }
        }
    }
}
