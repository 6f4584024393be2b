// Stand-in for net.minecraft.client.gui.Font (Minecraft): text measuring and wrapping, measured with a Java2D font 9 pixels to the line.
package net.minecraft.client.gui;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Widths come from a 9-point Java2D sans-serif font, so measured and wrapped text differs from the
 * real Font, which measures its own glyphs.
 */
public class Font {
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics;

    public Font() {
        var g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        metrics = g.getFontMetrics(awt);
        g.dispose();
    }

    public record Run(String text, Style style) {}

    public int width(String text) { return metrics.stringWidth(text); }

    public int width(Component text) { return width(text.getString()); }

    public int width(FormattedCharSequence text) {
        int w = 0;
        for (Run r : runs(text)) w += width(r.text());
        return w;
    }

    public String plainSubstrByWidth(String text, int width) {
        int i = 0;
        while (i < text.length() && width(text.substring(0, i + 1)) <= width) i++;
        return text.substring(0, i);
    }

    public List<Run> runs(FormattedCharSequence text) {
        List<Run> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        Style[] cur = {null};
        text.accept((pos, style, cp) -> {
            if (cur[0] != null && !style.equals(cur[0])) {
                out.add(new Run(sb.toString(), cur[0]));
                sb.setLength(0);
            }
            cur[0] = style;
            sb.appendCodePoint(cp);
            return true;
        });
        if (cur[0] != null) out.add(new Run(sb.toString(), cur[0]));
        return out;
    }

    /** Word-wraps text to lines no wider than maxWidth, keeping each character's style; newlines break too. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        IntArrayList cps = new IntArrayList();
        List<Style> styles = new ArrayList<>();
        text.getVisualOrderText().accept((pos, style, cp) -> {
            cps.add(cp);
            styles.add(style);
            return true;
        });
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0, n = cps.size();
        while (start < n) {
            int end = start, lastSpace = -1, w = 0;
            while (end < n && cps.getInt(end) != '\n') {
                int cw = width(Character.toString(cps.getInt(end)));
                if (w + cw > maxWidth && end > start) break;
                if (cps.getInt(end) == ' ') lastSpace = end;
                w += cw;
                end++;
            }
            boolean wrapped = end < n && cps.getInt(end) != '\n';
            if (wrapped && lastSpace > start) end = lastSpace;
            int s = start, e = end;
            lines.add(sink -> {
                for (int i = s; i < e; i++) if (!sink.accept(i - s, styles.get(i), cps.getInt(i))) return false;
                return true;
            });
            start = end < n && (cps.getInt(end) == ' ' || cps.getInt(end) == '\n') ? end + 1 : end;
        }
        return lines;
    }
}
