/** Stand-in for Minecraft's Screen (intermediary class_437). */
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A screen: a title, a size, and the widgets its {@link #method_25426 init} adds. The host drives it through
 * {@link #method_25394 render}, {@link #method_25393 tick} and the {@link class_364} input methods.
 */
public abstract class class_437 extends class_362 implements class_4068 {
    /** title */
    protected final class_2561 field_22785;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** client */
    protected @Nullable class_310 field_22787;
    /** textRenderer */
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** init(client, width, height): sizes the screen and builds its widgets afresh. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        rebuild();
    }

    /** init: adds the widgets; nothing by default. */
    protected void method_25426() {
    }

    /** clearAndInit */
    protected void method_41843() {
        rebuild();
    }

    /** Clears the widgets and focus, runs init, then Fabric's ScreenEvents.AFTER_INIT as Fabric's hook does. */
    private void rebuild() {
        children.clear();
        drawables.clear();
        method_25395(null);
        method_25426();
        // BEFORE_INIT is never fired here, unlike Fabric, which fires it before init.
        if (field_22787 != null) {
            ScreenEvents.AFTER_INIT.invoker().afterInit(field_22787, this, field_22789, field_22790);
        }
    }

    /** addDrawableChild */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    /** setInitialFocus */
    protected void method_48265(class_364 element) {
        method_25395(element);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** render: the background, then every drawable widget. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** renderBackground: a dark wash over the whole screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // A flat fill here, unlike Minecraft, which draws a gradient, blur or panorama.
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    /** keyPressed: Escape closes the screen when {@link #method_25422} allows, else the focused widget gets it. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        // Tab and arrow keys move no focus here, unlike Minecraft's screen.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    /** close */
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** tick */
    public void method_25393() {
    }

    /** removed: called when the client replaces or closes this screen. */
    public void method_25432() {
    }

    /** Stand-in only: the live list behind Fabric's Screens.getButtons; adding puts the widget on this screen. */
    public List<class_339> fabric_getButtons() {
        return new AbstractList<>() {
            private List<class_339> buttons() {
                return children.stream().filter(c -> c instanceof class_339).map(c -> (class_339) c).toList();
            }

            @Override
            public class_339 get(int index) {
                return buttons().get(index);
            }

            @Override
            public int size() {
                return buttons().size();
            }

            @Override
            public void add(int index, class_339 button) {
                method_37063(button);
            }

            @Override
            public class_339 remove(int index) {
                class_339 button = get(index);
                children.remove(button);
                drawables.remove(button);
                return button;
            }
        };
    }
}
