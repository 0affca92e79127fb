/** Stand-in for Minecraft's ClickableWidget (intermediary class_339). */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A rectangle with a message that can be hovered, focused and clicked with the left button. */
public abstract class class_339 implements class_4068, class_364, class_8021, class_6379 {
    /** width */
    protected int field_22758;
    /** height */
    protected int field_22759;
    /** active */
    public boolean field_22763 = true;
    /** visible */
    public boolean field_22764 = true;
    /** hovered: set by each render */
    protected boolean field_22762;
    private final int x;
    private final int y;
    private final class_2561 message;
    private boolean focused;
    private @Nullable class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** getX */
    public int method_46426() {
        return x;
    }

    /** getY */
    public int method_46427() {
        return y;
    }

    /** getWidth */
    public int method_25368() {
        return field_22758;
    }

    /** getHeight */
    public int method_25364() {
        return field_22759;
    }

    /** getMessage */
    public class_2561 method_25369() {
        return message;
    }

    /** isHovered */
    public boolean method_49606() {
        return field_22762;
    }

    /** isSelected: hovered or focused */
    public boolean method_25367() {
        return field_22762 || focused;
    }

    /** setTooltip */
    public void method_47400(@Nullable class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    /** render: when visible, notes the hover, draws the widget, and its tooltip while hovered. */
    @Override
    public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) {
            return;
        }
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
        if (field_22762 && tooltip != null) {
            context.method_51438(class_310.method_1551().field_1772, tooltip.content(), mouseX, mouseY);
        }
    }

    /** renderWidget */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** isMouseOver: only while active and visible */
    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y
                && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) {
            return false;
        }
        method_25348(mouseX, mouseY);
        return true;
    }

    /** onClick */
    public void method_25348(double mouseX, double mouseY) {
    }
}
