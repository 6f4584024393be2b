// Stand-in for net.minecraft.client.gui.GuiGraphics (Minecraft): 2D drawing into a BufferedImage with Java2D, through a pose stack.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.joml.Matrix4f;

/**
 * Draws with Java2D into a BufferedImage instead of building GPU vertex batches as the real class
 * does, and renderItem draws a placeholder square instead of the item's model.
 */
public class GuiGraphics {
    private final Font font;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private Runnable deferredTooltip;

    public GuiGraphics(Font font, BufferedImage image) {
        this.font = font;
        this.image = image;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setFont(font.awt);
    }

    public int guiWidth() { return image.getWidth(); }

    public int guiHeight() { return image.getHeight(); }

    public PoseStack pose() { return pose; }

    private Graphics2D gfx(int argb) {
        Matrix4f m = pose.last().pose();
        // Only the 2D part of the pose matrix is used, so its z translation, such as the tooltip's
        // translate(0, 0, 400), has no effect here and later draws simply cover earlier ones,
        // where the real class layers by depth.
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setColor(new Color(argb, true));
        return g;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        gfx(argb).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void renderOutline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawString(font, FormattedCharSequence.forward(text, net.minecraft.network.chat.Style.EMPTY), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    /** Draws each style run in its own colour (else the given one); a colour with no alpha is opaque. Returns the end x. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        int cx = x;
        for (Font.Run r : font.runs(text)) {
            int c = r.style().getColor() != null ? (color & 0xFF000000) | r.style().getColor().getValue() : color;
            if (shadow) gfx((c & 0xFF000000) | (c & 0xFCFCFC) >> 2).drawString(r.text(), cx + 1, y + 8);
            // Java2D draws text from its baseline, so 7 is added to put the top of the text at y;
            // the shadow sits one pixel right and down.
            gfx(c).drawString(r.text(), cx, y + 7);
            cx += font.width(r.text());
        }
        return cx + (shadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** No item models here: a 16x16 square in a colour from the item's id, with the id's first letter. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000);
        fill(x + 2, y + 2, x + 14, y + 14, 0xFF404040 | id.hashCode() & 0xBFBFBF);
        drawCenteredString(font, id.substring(0, 1).toUpperCase(), x + 8, y + 4, 0xFFFFFF);
    }

    /** The count (when not 1) and the item's bar, as on a slot. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        Item item = stack.getItem();
        if (item.isBarVisible(stack)) {
            fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(x + 2, y + 13, x + 2 + item.getBarWidth(stack), y + 14, 0xFF000000 | item.getBarColor(stack));
        }
        if (stack.getCount() != 1) {
            String s = String.valueOf(stack.getCount());
            drawString(font, s, x + 17 - font.width(s), y + 9, 0xFFFFFF, true);
        }
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        List<FormattedCharSequence> seq = new ArrayList<>();
        for (Component c : lines) seq.add(c.getVisualOrderText());
        renderTooltip(font, seq, x, y);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (FormattedCharSequence l : lines) w = Math.max(w, font.width(l));
        int h = lines.size() * 10 - 2;
        int tx = x + 12 + w + 4 > guiWidth() ? Math.max(4, x - 16 - w) : x + 12;
        int ty = Math.max(4, Math.min(y - 12, guiHeight() - h - 4));
        pose.pushPose();
        pose.translate(0, 0, 400);
        fill(tx - 3, ty - 3, tx + w + 3, ty + h + 3, 0xF0100010);
        renderOutline(tx - 3, ty - 3, w + 6, h + 6, 0xFF5000A0);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), tx, ty + i * 10, 0xFFFFFF, true);
        pose.popPose();
    }

    /** A hovered widget's tooltip, drawn by flush at the end of the frame. */
    public void deferTooltip(Tooltip tooltip, int x, int y) {
        deferredTooltip = () -> renderTooltip(font, tooltip.toCharSequence(font), x, y);
    }

    /**
     * In this stub flush only draws the tooltip stored by deferTooltip and clears it.
     */
    public void flush() {
        if (deferredTooltip != null) deferredTooltip.run();
        deferredTooltip = null;
    }
}
