// Stand-in for net.minecraft.client.gui.components.EditBox (Minecraft): a one-line text field with cursor, selection, filter, length limit and responder.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field drawn with plain fills and a cursor that never blinks, unlike the real
 * box's sprite border and blinking cursor.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursorPos, highlightPos, displayPos;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        onValueChange();
    }

    public String getValue() { return value; }

    public void setMaxLength(int max) {
        maxLength = max;
        if (value.length() > max) {
            value = value.substring(0, max);
            moveCursorTo(Math.min(cursorPos, max), false);
            onValueChange();
        }
    }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setHint(Component hint) { this.hint = hint; }

    public void moveCursorToEnd(boolean select) { moveCursorTo(value.length(), select); }

    public void moveCursorTo(int pos, boolean select) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        displayPos = Math.min(displayPos, cursorPos);
        if (!select) highlightPos = cursorPos;
    }

    public void setHighlightPos(int pos) { highlightPos = Math.max(0, Math.min(value.length(), pos)); }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    /** Replaces the selection with text, keeping to the filter and the length limit. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        StringBuilder ok = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) ok.append(c);
        int room = maxLength - value.length() + (end - start);
        String add = ok.length() > room ? ok.substring(0, Math.max(0, room)) : ok.toString();
        String next = value.substring(0, start) + add + value.substring(end);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start + add.length(), false);
        onValueChange();
    }

    private void deleteChars(int dir) {
        if (cursorPos != highlightPos) {
            insertText("");
            return;
        }
        int other = Math.max(0, Math.min(value.length(), cursorPos + dir));
        int start = Math.min(cursorPos, other), end = Math.max(cursorPos, other);
        String next = value.substring(0, start) + value.substring(end);
        if (start == end || !filter.test(next)) return;
        value = next;
        moveCursorTo(start, false);
        onValueChange();
    }

    private static boolean allowed(char c) { return c >= ' ' && c != 127 && c != '\u00a7'; }

    public boolean canConsumeInput() { return visible && isFocused(); }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (!canConsumeInput()) return false;
        boolean shift = (mods & 1) != 0;
        switch (key) {
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            case InputConstants.KEY_LEFT -> moveCursorTo(cursorPos - 1, shift);
            case InputConstants.KEY_RIGHT -> moveCursorTo(cursorPos + 1, shift);
            case InputConstants.KEY_HOME -> moveCursorTo(0, shift);
            case InputConstants.KEY_END -> moveCursorToEnd(shift);
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (!canConsumeInput() || !allowed(c)) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        String shown = font.plainSubstrByWidth(value.substring(displayPos), width - 8);
        moveCursorTo(displayPos + font.plainSubstrByWidth(shown, (int) mouseX - getX() - 4).length(), false);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), inner = width - 8;
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x, y, x + width, y + height, 0xFF000000);
        // Scroll so the cursor stays inside the box.
        while (displayPos < cursorPos && font.width(value.substring(displayPos, cursorPos)) > inner) displayPos++;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), inner);
        int tx = x + 4, ty = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) g.drawString(font, hint, tx, ty, 0x707070, true);
        g.drawString(font, shown, tx, ty, 0xE0E0E0, true);
        if (!isFocused()) return;
        int cx = tx + font.width(shown.substring(0, Math.min(shown.length(), cursorPos - displayPos)));
        int hp = Math.max(0, Math.min(shown.length(), highlightPos - displayPos));
        if (highlightPos != cursorPos) {
            int hx = tx + font.width(shown.substring(0, hp));
            g.fill(Math.min(cx, hx), ty - 1, Math.max(cx, hx), ty + 9, 0x800000FF);
        }
        g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("narration.edit_box", value));
    }
}
