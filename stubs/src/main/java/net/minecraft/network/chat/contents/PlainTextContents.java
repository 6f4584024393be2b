// Stand-in for net.minecraft.network.chat.contents.PlainTextContents (Minecraft): a literal text.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;

import java.util.function.BiConsumer;

public record PlainTextContents(String text) implements ComponentContents {
    public static final PlainTextContents EMPTY = new PlainTextContents("");

    public static PlainTextContents create(String text) { return text.isEmpty() ? EMPTY : new PlainTextContents(text); }

    @Override
    public void visit(Style style, BiConsumer<Style, String> out) { if (!text.isEmpty()) out.accept(style, text); }
}
