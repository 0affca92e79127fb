/*
 * Draws a tab as a flat fill with a one-pixel accent on its left edge, a shaded top line and a
 * half-size glyph beside its label. The selected flag, fixed at construction, picks the colours
 * and also sets whether the button is active.
 */
package mc.mental.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * One tab down the edge of the Ledger, marked with the item that names its page. The selected tab is
 * inactive.
 */
@Environment(EnvType.CLIENT)
public class LedgerTab extends class_4185 {

    private final class_1799 glyph;
    private final boolean selected;

    public LedgerTab(int x, int y, int width, int height, class_2561 message, class_1799 glyph, boolean selected, Runnable action) {
        super(x, y, width, height, message, button -> action.run(), field_40754);
        this.glyph = glyph;
        this.selected = selected;
        // Nothing in this class changes selected or this flag again, so changing the selection
        // means building new tabs.
        this.field_22763 = !selected;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Hover is ignored on the selected tab, so its fill stays PAGE.
        boolean hovered = this.method_49606() && !this.selected;

        int field = this.selected ? Ledger.PAGE : hovered ? Ledger.PAGE_SHADE : Ledger.PAGE_SUNK;
        graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, field);

        // An accent runs down the leading edge.
        graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + 1, this.method_46427() + this.field_22759, selected ? Ledger.AMBER : Ledger.INK_FAINT);
        graphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + 1, Ledger.PAGE_SHADE);
        // Only unselected tabs get a closing line on the right edge; the selected one is left open
        // on that side.
        if (!this.selected) {
            graphics.method_25294(this.method_46426() + this.field_22758 - 1, this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, Ledger.INK_FAINT);
        }

        // Glyph and label share one y, which centres an 8-pixel row; the label starts at x + 18,
        // past the 8-wide half-size glyph at x + 6.
        Ledger.smallIcon(graphics, this.glyph, this.method_46426() + 6, this.method_46427() + (this.field_22759 - 8) / 2);
        graphics.method_51439(class_310.method_1551().field_1772, this.method_25369(), this.method_46426() + 18, this.method_46427() + (this.field_22759 - 8) / 2, this.selected ? Ledger.INK : Ledger.INK_MUTED, false);
    }
}
