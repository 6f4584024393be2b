/*
 * Client-side entry points that turn incoming report and shop payloads into screens, either
 * refreshing a screen already showing or opening a new one.
 */
package com.renvivan.client;

import com.renvivan.network.OxygenReportPayload;
import com.renvivan.network.ShopDataPayload;

import net.minecraft.client.Minecraft;

/**
 * Opening the report/shop screens has to happen on the client, referencing the
 * screen classes.
 */
public final class ClientHooks {

    private ClientHooks() {}

    public static void showOxygenReport(OxygenReportPayload data) {
        Minecraft mc = Minecraft.getInstance();
        // An open report for the same position is updated in place; otherwise
        // only a non-refresh payload opens the screen.
        if (mc.screen instanceof OxygenReportScreen open && open.pos().equals(data.pos())) {
            open.update(data);
        } else if (!data.refresh()) {
            mc.setScreen(new OxygenReportScreen(data));
        }
    }

    public static void openShop(ShopDataPayload data) {
        Minecraft mc = Minecraft.getInstance();
        // An open shop is updated in place rather than re-opened.
        if (mc.screen instanceof ShopScreen open) {
            open.update(data);
        } else if (!data.refresh()) {
            mc.setScreen(new ShopScreen(data));
        }
    }
}
