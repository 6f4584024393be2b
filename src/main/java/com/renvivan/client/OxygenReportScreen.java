/*
 * Shows a server-sent oxygen report for one block position as a centred, bevelled panel of rows.
 * The screen is built from an OxygenReportPayload, and while it is open tick sends a request for
 * the same position every 20 ticks. Each reply arrives through update, which swaps in the new line
 * list. Every row is classified the same way by rows() and render: heading, wrapped paragraph, or
 * label with a right-aligned value. That agreement matters because panelHeight, and so the panel
 * frame and the Done button, is derived from rows().
 */
package com.renvivan.client;

import com.renvivan.network.OxygenReportPayload;
import com.renvivan.network.OxygenReportRequestPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The oxygen report for one block position: a list of labelled lines, section headings and
 * wrapped paragraphs, refreshed from the server while the screen is open.
 */
public class OxygenReportScreen extends Screen {

    private static final int W = 320;
    private static final int ROW = 11;
    private static final int BG = 0xFFC6C6C6;
    private static final int DARK = 0xFF555555, LIGHT = 0xFFFFFFFF;

    private final BlockPos pos;
    /**
     * Not final: update replaces the whole list, and the frame and text follow it on the next
     * frame because panelHeight is recomputed on every draw.
     */
    private List<OxygenReportPayload.Line> lines;
    private int ticks;

    public OxygenReportScreen(OxygenReportPayload data) {
        super(Component.translatable("report.renvivan.oxygen.title"));
        this.pos = data.pos();
        this.lines = data.lines();
    }

    public BlockPos pos() { return pos; }

    /**
     * Only the lines change here; the Done button keeps its old position until the next
     * rebuildWidgets from tick.
     */
    public void update(OxygenReportPayload data) { this.lines = data.lines(); }

    /** A section label: a row with an empty value drawn in the heading colour. */
    private boolean isHeading(OxygenReportPayload.Line line) {
        // Both tests must hold: an empty-value line in any other colour is drawn as a wrapped
        // paragraph instead.
        return line.value().getString().isEmpty()
                && line.color() == 0x1A3A6E;
    }

    /** Wrap a line's label when it has no value. */
    private List<FormattedCharSequence> wrapped(OxygenReportPayload.Line line) {
        // Wrap width is 296 px: paragraphs start 12 px in, which leaves 12 px on the right as
        // well.
        return font.split(line.label(), W - 24);
    }

    /**
     * Paragraphs count as max(1, wrapped parts) so even an empty label keeps a row. For example, a
     * heading, one label/value pair and a paragraph wrapping to 3 parts give 1 + 1 + 3 = 5.
     */
    private int rows() {
        int n = 0;
        for (OxygenReportPayload.Line line : lines)
            n += line.value().getString().isEmpty() && !isHeading(line)
                    ? Math.max(1, wrapped(line).size()) : 1;
        return n;
    }

    /**
     * 30 px reserved above the rows and 28 below for the button; 5 rows give 30 + 55 + 28 = 113.
     */
    private int panelHeight() { return 30 + rows() * ROW + 28; }

    @Override
    protected void init() {
        int top = (height - panelHeight()) / 2;
        // The button's top is 24 px above the panel bottom and it is 18 px tall, leaving 6 px of
        // margin beneath it.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 40, top + panelHeight() - 24, 80, 18).build());
    }

    @Override
    public void tick() {
        // Live report: poll the server while open, rebuilding so the list resizes with new lines.
        if (++ticks % 20 == 0)
            PacketDistributor.sendToServer(
                    new OxygenReportRequestPayload(pos));
        // The rebuild runs one tick after each request, re-placing the Done button against
        // whatever line count is current at that moment.
        if (ticks % 20 == 1) rebuildWidgets();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // A light top and left edge and a dark bottom and right edge draw a raised bevel around
        // the flat fill.
        int left = (width - W) / 2, top = (height - panelHeight()) / 2, h = panelHeight();
        g.fill(left, top, left + W, top + h, BG);
        g.fill(left, top, left + W, top + 1, LIGHT);
        g.fill(left, top, left + 1, top + h, LIGHT);
        g.fill(left, top + h - 1, left + W, top + h, DARK);
        g.fill(left + W - 1, top, left + W, top + h, DARK);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int left = (width - W) / 2, top = (height - panelHeight()) / 2;
        g.drawString(font, title, left + 8, top + 8, 0x202020, false);
        // The text is measured from the same coordinate string, so it ends 8 px from the panel's
        // right edge.
        g.drawString(font, Component.literal(pos.getX() + ", " + pos.getY() + ", " + pos.getZ()),
                left + W - 8 - font.width(pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), top + 8, 0x707070, false);

        int y = top + 24;
        for (OxygenReportPayload.Line line : lines) {
            if (isHeading(line)) {
                // Section label over a thin underline.
                g.fill(left + 6, y + ROW - 2, left + W - 6, y + ROW - 1, 0xFF8090A8);
                g.drawString(font, line.label(), left + 8, y, line.color(), false);
            } else if (line.value().getString().isEmpty()) {
                var parts = wrapped(line);
                for (int i = 0; i < parts.size(); i++)
                    g.drawString(font, parts.get(i), left + 12, y + i * ROW, line.color(), false);
                // Together with the shared ROW step below, a paragraph of n parts advances n rows
                // and one of 0 parts still advances 1, matching rows().
                y += Math.max(0, parts.size() - 1) * ROW;
            } else {
                g.drawString(font, line.label(), left + 12, y, 0x404040, false);
                // Values are right-aligned 10 px from the panel edge, using the line's own colour.
                g.drawString(font, line.value(),
                        left + W - 10 - font.width(line.value()), y, line.color(), false);
            }
            y += ROW;
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
