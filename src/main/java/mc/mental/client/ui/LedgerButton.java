/*
 * Draws a button as two nested chamfered rects, choosing colours by whether it is active and
 * hovered, and puts a half-size glyph before the label only when there is room.
 */
package mc.mental.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;

/**
 * A button drawn in the Ledger's style, with an optional small glyph beside its label.
 */
@Environment(EnvType.CLIENT)
public class LedgerButton extends class_4185 {

    private final @Nullable class_1799 glyph;

    public LedgerButton(int x, int y, int width, int height, class_2561 message, @Nullable class_1799 glyph, Runnable action) {
        // The press handler ignores the button it is given and runs the action.
        super(x, y, width, height, message, button -> action.run(), field_40754);
        this.glyph = glyph;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // An inactive button never counts as hovered, so it keeps its faint look under the mouse.
        boolean hovered = this.method_25367() && this.field_22763;

        int field = !this.field_22763 ? Ledger.PAGE_SHADE : hovered ? Ledger.PAGE : Ledger.PAGE_SUNK;
        int border = !this.field_22763 ? Ledger.INK_FAINT : hovered ? Ledger.AMBER : Ledger.INK_MUTED;
        // The border goes down first and the field one pixel inside it, which leaves a one-pixel
        // chamfered outline.
        Ledger.chamfer(graphics, this.method_46426(), this.method_46427(), this.field_22758, this.field_22759, border);
        Ledger.chamfer(graphics, this.method_46426() + 1, this.method_46427() + 1, this.field_22758 - 2, this.field_22759 - 2, field);

        int textColour = this.field_22763 ? Ledger.INK : Ledger.INK_FAINT;
        int textY = this.method_46427() + (this.field_22759 - 8) / 2;
        class_327 font = class_310.method_1551().field_1772;

        // The glyph is only drawn when it and the full label both fit; otherwise the label is centred and cut.
        if (this.glyph == null || font.method_27525(this.method_25369()) + 19 > this.field_22758) {
            class_5481 label = Ledger.fit(font, this.method_25369(), this.field_22758 - 6);
            // The centring width is capped at width - 6 to match the cut label, so a label 100
            // wide on a button 60 wide starts at x + 3.
            graphics.method_51430(font, label, this.method_46426() + (this.field_22758 - Math.min(this.field_22758 - 6, font.method_27525(this.method_25369()))) / 2, textY, textColour, false);
        } else {
            Ledger.smallIcon(graphics, this.glyph, this.method_46426() + 4, textY);
            graphics.method_51439(font, this.method_25369(), this.method_46426() + 15, textY, textColour, false);
        }
    }
}
