/*
 * Lets the player set each of a glass conveyor's six faces to input, output or off. init lays out
 * six square face buttons as an unfolded cube, and each press sends a face-and-shift button id to
 * the server menu. Every widget redraw reads the face modes and the clicked face back from the
 * menu. Each frame, render also hands the menu's block position, face colours and hovered face to
 * FaceHighlight, which keeps the block lit in the world; removed switches it to the linger timer.
 * A legend and fixed text lines fill the panel below the buttons.
 */
package com.renvivan.client;

import com.renvivan.machine.GlassConveyorBlockEntity;
import com.renvivan.machine.GlassConveyorMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for setting each face of a glass conveyor, laid out as an unfolded
 * cube of face buttons on a flat panel.
 */
public class GlassConveyorScreen extends AbstractContainerScreen<GlassConveyorMenu> {

    private static final int BG = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int DARK = 0xFF555555;
    /**
     * Face buttons are 24 pixels square with 2-pixel gaps, so neighbouring button positions are 26
     * apart.
     */
    private static final int CELL = 24;
    private static final int GAP = 2;

    /**
     * Kept so render can find which face is hovered; rebuilt on every init.
     */
    private final List<FaceButton> faces = new ArrayList<>();

    public GlassConveyorScreen(GlassConveyorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 128;
        this.imageHeight = 170;
    }

    /** Blue = input, orange = output, grey = off. */
    static int color(GlassConveyorBlockEntity.Mode m) {
        // These colours keep full alpha in the top byte; FaceHighlight drops that byte and applies
        // its own alpha.
        return switch (m) {
            case INPUT -> 0xFF3B7DD8;
            case OUTPUT -> 0xFFE0A030;
            case OFF -> 0xFF5A5A5A;
        };
    }

    @Override
    protected void init() {
        super.init();
        // Shift the panel left of centre when the screen has room for it.
        if (width / 2 - imageWidth - CELL >= 4) leftPos = width / 2 - imageWidth - CELL;

        // init runs again on every resize, so the old buttons are forgotten before the new ones
        // are made.
        faces.clear();
        int x0 = leftPos + 12;
        int y0 = topPos + 30;
        int s = CELL + GAP;
        // Cross layout: up on top, then west, north, east and south in a row 26 below, with down
        // under north, so the buttons span 4 by 3 cells.
        faces.add(addRenderableWidget(new FaceButton(Direction.UP, x0 + s, y0)));
        faces.add(addRenderableWidget(new FaceButton(Direction.WEST, x0, y0 + s)));
        faces.add(addRenderableWidget(new FaceButton(Direction.NORTH, x0 + s, y0 + s)));
        faces.add(addRenderableWidget(new FaceButton(Direction.EAST, x0 + s * 2, y0 + s)));
        faces.add(addRenderableWidget(new FaceButton(Direction.SOUTH, x0 + s * 3, y0 + s)));
        faces.add(addRenderableWidget(new FaceButton(Direction.DOWN, x0 + s, y0 + s * 2)));
    }

    // Sends the button id to the menu on the server.
    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            // The server receives only the container id and this number; the menu decides what
            // changes.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;
        g.fill(x, y, x + w, y + h, BG);
        g.fill(x, y, x + w, y + 1, LIGHT);
        g.fill(x, y, x + 1, y + h, LIGHT);
        g.fill(x, y + h - 1, x + w, y + h, DARK);
        g.fill(x + w - 1, y, x + w, y + h, DARK);

        int lx = x + 12;
        // The legend row sits just under the three cell rows, 30 + 78 + 6 = 114 pixels below the
        // panel top.
        int ly = y + 30 + (CELL + GAP) * 3 + 6;
        GlassConveyorBlockEntity.Mode[] order = {
                GlassConveyorBlockEntity.Mode.INPUT,
                GlassConveyorBlockEntity.Mode.OUTPUT,
                GlassConveyorBlockEntity.Mode.OFF
        };
        for (int i = 0; i < order.length; i++) {
            // Each entry is 38 pixels wide: an 8-pixel swatch, then its label 10 pixels in.
            g.fill(lx + i * 38, ly, lx + i * 38 + 8, ly + 8, color(order[i]));
            g.drawString(font,
                    Component.translatable("screen.renvivan.glass.mode." + order[i].name().toLowerCase()),
                    lx + i * 38 + 10, ly, 0x404040, false);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 6, 0x404040, false);
        g.drawString(font, Component.translatable("screen.renvivan.glass.hint"),
                8, 17, 0x606060, false);
        // Readouts below the legend, one column.
        int ly = 128;
        g.drawString(font, Component.translatable("screen.renvivan.glass.clicked")
                        .withStyle(ChatFormatting.GOLD),
                8, ly, 0x404040, false);
        g.drawString(font, Component.translatable("screen.renvivan.glass.status"),
                8, ly + 11, 0x606060, false);
        g.drawString(font, Component.translatable("screen.renvivan.glass.top"),
                8, ly + 22, 0x606060, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);

        // Mirror the face modes in-world, with the hovered button's face brighter.
        int[] colors = new int[6];
        int hovered = -1;
        // Colours are indexed by each face's 3D data value, matching the layout FaceHighlight
        // expects.
        for (Direction d : Direction.values()) colors[d.get3DDataValue()] = color(menu.mode(d));
        for (FaceButton b : faces) {
            // Buttons do not overlap, so at most one is hovered; -1 means none, and then all faces
            // are lit alike.
            if (b.isHovered()) hovered = b.face.get3DDataValue();
        }
        // Called every frame, which keeps the highlight's 250 ms deadline from lapsing while the
        // screen stays open.
        FaceHighlight.show(menu.pos(), colors, hovered);
    }

    /** Leaving the button screen keeps the faces lit, all alike, for a few seconds. */
    @Override
    public void removed() {
        super.removed();
        FaceHighlight.linger();
    }

    private final class FaceButton extends AbstractButton {
        private final Direction face;

        FaceButton(Direction face, int x, int y) {
            super(x, y, CELL, CELL, Component.empty());
            this.face = face;
        }

        @Override
        public void onPress() {
            // Two ids per face: even for a plain click, odd with shift held.
            GlassConveyorScreen.this.click(face.get3DDataValue() * 2 + (Screen.hasShiftDown() ? 1 : 0));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            GlassConveyorBlockEntity.Mode m = menu.mode(face);
            boolean clicked = face.get3DDataValue() == menu.clickedFace;
            // The frame says where you're pointing, the fill what the face is.
            // Gold marks the menu's clicked face.
            int border = isHovered() ? 0xFFFFFFFF : clicked ? 0xFFFFD800 : 0xFF202020;
            g.fill(getX(), getY(), getX() + width, getY() + height, border);
            if (clicked) g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFFFFD800);
            // The clicked face's colour is inset 2 pixels, inside a gold ring; other faces are
            // inset 1 pixel inside the border.
            int inset = clicked ? 2 : 1;
            g.fill(getX() + inset, getY() + inset, getX() + width - inset, getY() + height - inset,
                    color(m));

            Component name = Component.translatable("direction.renvivan." + face.getName());
            // Up and down get fixed letters; the rest take the first letter of their name.
            String letter = face == Direction.UP ? "U"
                    : face == Direction.DOWN ? "D" : name.getString().substring(0, 1).toUpperCase();
            g.drawCenteredString(font, letter,
                    getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFF);

            // The tooltip is rebuilt every frame, so it always names the face's current mode.
            setTooltip(Tooltip.create(Component.translatable(
                    "screen.renvivan.glass.face_tooltip", name,
                    Component.translatable("screen.renvivan.glass.mode." + m.name().toLowerCase()))));
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
