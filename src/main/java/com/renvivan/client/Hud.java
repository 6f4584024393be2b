/*
 * Draws the survival overlay as a GUI layer that runs every frame, reading only the values held in
 * ClientState and the armour the local player wears. The wallet line is drawn first and does not
 * depend on oxygen mode, while everything after the oxygenMode check is skipped outside that mode.
 * The right-hand column is a fixed stack: the tank line at y 4, the air line at y 15, then one
 * line per pet from y 27 in steps of 11. Each line picks a text and a colour by walking an ordered
 * chain of cases, so the first case that matches wins.
 */
package com.renvivan.client;

import com.renvivan.item.OxygenContents;
import com.renvivan.item.OxygenTankItem;
import com.renvivan.network.ClientState;
import com.renvivan.network.PetOxygenPayload;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The survival HUD, drawn as one GUI layer: the oxygen tank / emergency reserve / not-breathing state
 * on the right, the pet tanks beneath it, and the wallet balance in the corner. All its state comes
 * from {@link ClientState}.
 */
public final class Hud {

    private Hud() {}

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a player, with the GUI hidden (F1), or while the debug screen
        // covers the corner.
        if (mc.player == null || mc.options.hideGui || mc.getDebugOverlay().showDebugScreen()) return;
        Font font = mc.font;

        // Wallet balance, in the corner.
        if (ClientState.balanceKnown) {
            // The balance is kept in thousandths and shown with grouping and two decimals, so a
            // balance of 1234567 reads as the currency prefix followed by 1,234.57.
            String bal = ClientState.currency + String.format(Locale.ROOT, "%,.2f", ClientState.balance / 1000.0);
            g.drawString(font, Component.translatable("hud.renvivan.balance", bal), 4, 4, 0xFFD24A, true);
        }

        if (!ClientState.oxygenMode) return;

        int w = g.guiWidth();
        ItemStack tank = OxygenTankItem.wornTank(mc.player);
        Component tankLine;
        int tankColor;
        // The emergency reserve takes precedence over the worn tank, but only while outside
        // breathable air; it turns red at 30 seconds or less.
        if (ClientState.emergencySeconds > 0 && !ClientState.pressurized) {
            // Emergency reserve draining while outside breathable air.
            tankLine = Component.translatable("hud.renvivan.emergency",
                    OxygenTankItem.formatTime(ClientState.emergencySeconds));
            tankColor = ClientState.emergencySeconds <= 30 ? 0xFF5555 : 0xFFAA00;
        } else if (tank.isEmpty()) {
            tankLine = Component.translatable("hud.renvivan.no_suit");
            tankColor = 0xFF5555;
        } else {
            OxygenContents c = OxygenTankItem.contents(tank);
            tankLine = Component.translatable("hud.renvivan.tank",
                    OxygenTankItem.formatTime(c.amount()), Math.round(c.fraction() * 100));
            // Red below 60 units of air, then orange below a quarter full, otherwise cyan; the
            // percentage is rounded, so a fraction of 0.374 shows 37.
            tankColor = c.amount() < 60 ? 0xFF5555 : c.fraction() < 0.25f ? 0xFFAA00 : 0x55FFFF;
        }
        Component air = ClientState.pressurized
                ? Component.translatable("hud.renvivan.pressurized")
                : Component.translatable("hud.renvivan.unbreathable");
        int airColor = ClientState.pressurized ? 0x55FF55 : 0xFF7777;
        // Right-aligned: each line's own width is subtracted from the screen width, leaving a
        // 4-pixel margin.
        g.drawString(font, tankLine, w - font.width(tankLine) - 4, 4, tankColor, true);
        g.drawString(font, air, w - font.width(air) - 4, 15, airColor, true);

        int y = 27;
        for (PetOxygenPayload.Pet pet : ClientState.pets) {
            Component line;
            int color;
            if (pet.inAir()) {
                line = Component.translatable("hud.renvivan.pet.air", pet.name());
                color = 0x55FF55;
            } else if (!pet.mask()) {
                line = Component.translatable("hud.renvivan.pet.no_mask", pet.name());
                color = 0xFF5555;
            } else if (pet.tank() <= 0 && pet.spare() <= 0) {
                line = Component.translatable("hud.renvivan.pet.out", pet.name());
                color = 0xFF5555;
            } else if (pet.spare() > 0) {
                // The tank value can be at or below zero while a spare remains, so it is clamped
                // to 0 for display.
                line = Component.translatable("hud.renvivan.pet.tank_spare", pet.name(),
                        OxygenTankItem.formatTime(Math.max(0, pet.tank())), OxygenTankItem.formatTime(pet.spare()));
                // With a spare still left, a low main tank is only orange; without one, as in the
                // last branch, it is red.
                color = pet.tank() < 60 ? 0xFFAA00 : 0x55FFFF;
            } else {
                line = Component.translatable("hud.renvivan.pet.tank", pet.name(),
                        OxygenTankItem.formatTime(Math.max(0, pet.tank())));
                color = pet.tank() < 60 ? 0xFF5555 : 0x55FFFF;
            }
            g.drawString(font, line, w - font.width(line) - 4, y, color, true);
            y += 11;
        }
    }
}
