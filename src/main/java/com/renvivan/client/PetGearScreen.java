/*
 * Draws the container screen for a PetGearMenu: a flat bevelled panel, a boxed square under every
 * slot the menu exposes, captions over the three pet slots, and the remaining tank and spare
 * times. Slot positions come from the menu's slots, and the captions and times are centred using
 * PetGearMenu.SLOT_X, so both follow the menu's layout. Slot indices 0 to 2 are treated as the pet
 * slots and everything after them as the player inventory.
 */
package com.renvivan.client;

import com.renvivan.item.OxygenTankItem;
import com.renvivan.oxygen.PetGear;
import com.renvivan.oxygen.PetGearMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The pet's gear panel: three boxed slots (mask / tank / spare) with the tank's remaining time
 * and the spare's reserve shown beneath them.
 */
public class PetGearScreen extends AbstractContainerScreen<PetGearMenu> {

    private static final int BG = 0xFFC6C6C6, DARK = 0xFF555555, LIGHT = 0xFFFFFFFF;
    private static final int SLOT = 0xFF8B8B8B;

    public PetGearScreen(PetGearMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // renderLabels draws the player inventory caption itself at this y, using the inherited
        // inventoryLabelX.
        this.inventoryLabelY = 73;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, BG);
        g.fill(x, y, x + imageWidth, y + 1, LIGHT);
        g.fill(x, y, x + 1, y + imageHeight, LIGHT);
        g.fill(x, y + imageHeight - 1, x + imageWidth, y + imageHeight, DARK);
        g.fill(x + imageWidth - 1, y, x + imageWidth, y + imageHeight, DARK);
        for (Slot s : menu.slots) {
            int sx = x + s.x, sy = y + s.y;
            // A dark 18×18 square offset by one pixel, a light 17×17 over it, then a 16×16 fill.
            // The result is a dark top and left edge and a light bottom and right edge around each
            // slot.
            g.fill(sx - 1, sy - 1, sx + 17, sy + 17, DARK);
            g.fill(sx, sy, sx + 17, sy + 17, LIGHT);
            // The three pet slots get their own fill to set them apart from the player inventory.
            g.fill(sx, sy, sx + 16, sy + 16, s.index < PetGear.SLOTS ? 0xFF6F8FA6 : SLOT);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 6, 0x404040, false);
        String[] keys = {"mask", "tank", "spare"};
        for (int i = 0; i < PetGear.SLOTS; i++) {
            Component label = Component.translatable("screen.renvivan.pet_gear." + keys[i]);
            // SLOT_X[i] + 8 is the centre of a 16 px slot, so each caption sits centred at y 25
            // over its slot.
            g.drawCenteredString(font, label, PetGearMenu.SLOT_X[i] + 8, 25, 0xFFFFFF);
        }
        // A negative value means there is nothing to show, and that time is skipped. Tank time
        // under 60 seconds turns red; otherwise it is cyan.
        int tank = menu.tankSeconds(), spare = menu.spareSeconds();
        if (tank >= 0)
            g.drawCenteredString(font, OxygenTankItem.formatTime(tank), PetGearMenu.SLOT_X[PetGear.TANK] + 8, 56,
                    tank < 60 ? 0xFF5555 : 0x55FFFF);
        if (spare >= 0)
            g.drawCenteredString(font, OxygenTankItem.formatTime(spare), PetGearMenu.SLOT_X[PetGear.SPARE] + 8, 56, 0xAAAAAA);
        // The hint line sits at y 17, between the title and the slot captions.
        g.drawString(font, Component.translatable("screen.renvivan.pet_gear.hint"), 8, 17, 0x606060, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The tooltip is drawn after super.render so it appears above the slots and labels.
        renderTooltip(g, mouseX, mouseY);
    }
}
