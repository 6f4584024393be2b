// Stand-in for net.minecraft.network.chat.Component (Minecraft): a styled text made of contents and sibling components.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public interface Component {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }

    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, new Object[0])); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }

    // Own contents first, then the siblings; each piece gets this component's style over the parent's.
    default void visit(Style parent, BiConsumer<Style, String> out) {
        Style style = getStyle().applyTo(parent);
        getContents().visit(style, out);
        for (Component c : getSiblings()) c.visit(style, out);
    }

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(Style.EMPTY, (s, text) -> sb.append(text));
        return sb.toString();
    }

    /**
     * Keeps the pieces in logical order; Minecraft's version goes through Language, which can
     * reorder right-to-left text.
     */
    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit(Style.EMPTY, (s, text) -> parts.add(FormattedCharSequence.forward(text, s)));
        return FormattedCharSequence.composite(parts);
    }

    default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }

    default MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(getStyle());
        getSiblings().forEach(c::append);
        return c;
    }
}
