// Stand-in for net.minecraft.network.chat.TextColor (Minecraft): an RGB text colour, named when it comes from a formatting colour.
package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;
import net.minecraft.ChatFormatting;

public record TextColor(int value, String name) {
    public static TextColor fromLegacyFormat(ChatFormatting f) { return f.isColor() ? new TextColor(f.getColor(), f.getName()) : null; }

    // A formatting colour's name or "#RRGGBB".
    public static DataResult<TextColor> parseColor(String s) {
        ChatFormatting f = ChatFormatting.getByName(s);
        if (f != null && f.isColor()) return DataResult.success(fromLegacyFormat(f));
        try {
            if (s.startsWith("#")) return DataResult.success(new TextColor(Integer.parseInt(s.substring(1), 16), null));
        } catch (NumberFormatException ignored) {
        }
        return DataResult.error(() -> "Invalid color: " + s);
    }

    public int getValue() { return value; }

    public String serialize() { return name != null ? name : String.format("#%06X", value); }
}
