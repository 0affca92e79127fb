/** Stand-in for Minecraft's TextFieldWidget (intermediary class_342). */
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A one-line text box: typing appends at the end while it is focused, Backspace deletes the last character.
 * Text over the max length is cut; text the predicate rejects is refused. Every change calls the listener.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private Predicate<String> textPredicate = Objects::nonNull;
    private @Nullable Consumer<String> changedListener;
    private @Nullable class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            changed();
        }
    }

    /** setTextPredicate */
    public void method_1890(Predicate<String> textPredicate) {
        this.textPredicate = textPredicate;
    }

    /** setPlaceholder */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** setText */
    public void method_1852(String text) {
        if (textPredicate.test(text)) {
            this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
            changed();
        }
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Any character from space upward other than DEL is typed here, unlike the game, which
        // also refuses the section sign.
        if (!editing() || chr < ' ' || chr == 127) {
            return false;
        }
        if (text.length() < maxLength && textPredicate.test(text + chr)) {
            text += chr;
            changed();
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled, and it always removes one character. The game's text field
        // also handles Delete, the arrow keys, Home and End, and the select-all, copy, cut and
        // paste shortcuts, and Ctrl+Backspace deletes a whole word.
        if (!editing() || keyCode != GLFW.GLFW_KEY_BACKSPACE) {
            return false;
        }
        if (!text.isEmpty() && textPredicate.test(text.substring(0, text.length() - 1))) {
            text = text.substring(0, text.length() - 1);
            changed();
        }
        return true;
    }

    private boolean editing() {
        return field_22764 && field_22763 && method_25370();
    }

    private void changed() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    /** A bordered box with the text, or the placeholder while empty and unfocused. */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + field_22758, y + field_22759, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, 0xFF000000);
        int textY = y + (field_22759 - 8) / 2;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            context.method_51439(textRenderer, placeholder, x + 4, textY, 0xFF707070, false);
        } else {
            context.method_51433(textRenderer, text, x + 4, textY, 0xFFE0E0E0, true);
        }
    }
}
