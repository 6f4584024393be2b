// Stand-in for net.minecraft.client.gui.components.Tooltip (Minecraft): a widget's hover text, wrapped to 170 pixels.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip create(Component message) { return new Tooltip(message); }

    /**
     * Re-splits on every call, where the real Tooltip caches its lines.
     */
    public List<FormattedCharSequence> toCharSequence(Font font) { return font.split(message, 170); }
}
