/*
 * Draws the biomass silo's container screen from flat colour fills instead of a texture. renderBg
 * paints a bevelled panel and a sunken frame under every slot the menu holds. renderLabels writes
 * the title, a right-aligned oxygen-worth figure read from the menu, and the inventory caption.
 * render adds the hovered item's tooltip last, so it sits above everything else.
 */
package com.renvivan.client;

import com.renvivan.oxygen.BiomassSiloMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Plain-panel renderer for the biomass silo — no sprite sheets. */
public class BiomassSiloScreen extends AbstractContainerScreen<BiomassSiloMenu> {

    private static final int BG = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int DARK = 0xFF555555;
    private static final int SLOT = 0xFF8B8B8B;

    public BiomassSiloScreen(BiomassSiloMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 222;
        // The inventory caption sits 93 pixels above the bottom edge, which is y 129 on this
        // 222-pixel panel.
        this.inventoryLabelY = imageHeight - 93;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // Panel.
        g.fill(x, y, x + imageWidth, y + imageHeight, BG);
        // Light top and left edges with dark bottom and right edges give the panel a raised look.
        g.fill(x, y, x + imageWidth, y + 1, LIGHT);
        g.fill(x, y, x + 1, y + imageHeight, LIGHT);
        g.fill(x, y + imageHeight - 1, x + imageWidth, y + imageHeight, DARK);
        g.fill(x + imageWidth - 1, y, x + imageWidth, y + imageHeight, DARK);
        // Slot frames.
        for (Slot s : menu.slots) {
            // Three nested fills per slot: dark from one pixel outside to 17, light from 0 to 17,
            // then the 16-pixel grey square. This leaves a dark top-left line and a light
            // bottom-right line, so the slot looks sunken.
            g.fill(x + s.x - 1, y + s.y - 1, x + s.x + 17, y + s.y + 17, DARK);
            g.fill(x + s.x, y + s.y, x + s.x + 17, y + s.y + 17, LIGHT);
            g.fill(x + s.x, y + s.y, x + s.x + 16, y + s.y + 16, SLOT);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        Component worth = Component.translatable("screen.renvivan.silo.worth",
                String.format("%,d", menu.oxygenWorth()));
        // Right-aligned: the text ends 8 pixels inside the panel's right edge, whatever its width.
        g.drawString(font, worth, imageWidth - 8 - font.width(worth), titleLabelY, 0x2E7D32, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
