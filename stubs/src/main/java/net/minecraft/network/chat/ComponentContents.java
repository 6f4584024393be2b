// Stand-in for net.minecraft.network.chat.ComponentContents (Minecraft): the own text of a component (literal or translated).
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

public interface ComponentContents {
    // Hands each piece of text, with its style, to out in reading order.
    void visit(Style style, BiConsumer<Style, String> out);
}
