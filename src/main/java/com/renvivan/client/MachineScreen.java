/*
 * Shows any machine menu: a left panel with the slots, a status band and labels, and a side panel
 * whose rows are built from the menu's control list. Visible controls are laid out in order by
 * init, which records each control's row in rowOf and a bit mask of what is visible; containerTick
 * compares the mask every tick and reruns init through rebuildWidgets when it changes, then
 * refreshes the button labels. Button presses travel to the server as inventory button clicks
 * encoding control and button, while a typed number travels as a MachineValuePayload. One inline
 * EditBox at a time can be open; key, char and mouse handling all route to it while it exists, and
 * finishEditing is the only path that closes it.
 */
package com.renvivan.client;

import com.renvivan.machine.MachineBlockEntity;
import com.renvivan.machine.MachineMenu;
import com.renvivan.network.MachineValuePayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Shared machine screen: a beveled panel, a dark top band showing the machine's status, and a
 * side panel of setting controls.
 */
public class MachineScreen extends AbstractContainerScreen<MachineMenu> {

    private static final int BG = 0xFFC6C6C6;
    private static final int DARK = 0xFF555555;
    private static final int LIGHT = 0xFFFFFFFF;
    /**
     * Grey well colour drawn inside each active slot.
     */
    private static final int SLOT = 0xFF8B8B8B;

    /** Side panel width. */
    private static final int PANEL_W = 124;
    /** Pixels per control row. */
    private static final int ROW_H = 18;

    /**
     * Per-tick label updates for the non-number buttons, so a value changed elsewhere shows
     * without rebuilding; cleared on each init.
     */
    private final List<Runnable> refreshers = new ArrayList<>();
    /** Visible row of each control index, or -1 when hidden; rebuilt with the widgets. */
    private int[] rowOf = new int[0];
    private int visibleRows;
    /** Signature of the visible controls; a change means the widgets need rebuilding. */
    private long visibleMask = -1;
    /** The inline edit box, when a number control is being typed into. */
    @Nullable
    private EditBox editing;
    /**
     * Index of the control whose edit box is open, or -1; renderLabels skips this row so the box
     * doesn't overlap its text.
     */
    private int editingControl = -1;

    public MachineScreen(MachineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 208;
        // Matches the 208-pixel panel height; the slot layout itself comes from the menu.
        this.inventoryLabelY = 115;
    }

    private int panelX() {
        // The side panel starts 3 pixels right of the machine panel; renderLabels repeats this
        // offset in local coordinates.
        return leftPos + imageWidth + 3;
    }

    @Override
    protected void init() {
        super.init();
        // Center the machine panel plus the separate side panel.
        this.leftPos = (this.width - imageWidth - PANEL_W - 3) / 2;

        clearWidgets();
        refreshers.clear();
        // Rebuilding drops any open edit box without sending its text.
        editing = null;
        editingControl = -1;
        int x = panelX() + 6;
        int w = PANEL_W - 12;
        // Hidden controls are dropped and the ones after them pull up, so the panel never has gaps.
        // Only the visible controls become widgets.
        rowOf = new int[menu.controls().size()];
        visibleRows = 0;
        visibleMask = visibilityMask();
        for (int i = 0; i < menu.controls().size(); i++) {
            MachineMenu.ClientControl c = menu.controls().get(i);
            if (!menu.visible(i)) {
                rowOf[i] = -1;
                continue;
            }
            rowOf[i] = visibleRows++;
            // Rows start 16 pixels below the panel top, 18 pixels apart; renderBg and
            // hasClickedOutside size the side panel from the same visibleRows count.
            int y = topPos + 16 + rowOf[i] * ROW_H;
            int idx = i;
            switch (c.type()) {
                case NUMBER -> {
                    // The value is drawn as text and clicked to type.
                    var numberLabel = addRenderableWidget(new NumberLabel(x, y, w - 36, idx));
                    numberLabel.setTooltip(Tooltip.create(Component.translatable("screen.renvivan.type_number")));
                    // - and + step the value.
                    var minus = addRenderableWidget(Button.builder(Component.literal("-"),
                                    b -> step(idx, 0)).bounds(x + w - 34, y, 16, 16).build());
                    var plus = addRenderableWidget(Button.builder(Component.literal("+"),
                                    b -> step(idx, 1)).bounds(x + w - 16, y, 16, 16).build());
                    minus.setTooltip(Tooltip.create(Component.translatable("screen.renvivan.shift_step")));
                    plus.setTooltip(Tooltip.create(Component.translatable("screen.renvivan.shift_step")));
                }
                default -> {
                    var b = addRenderableWidget(Button.builder(label(idx), btn -> {
                                // Shift-click only changes the click on cycles.
                                boolean back = hasShiftDown() && c.type() == MachineBlockEntity.ControlType.CYCLE;
                                // Every non-cycle button always sends button 0; a cycle sends 1
                                // when Shift is held.
                                click(idx, back ? 1 : 0);
                            }).bounds(x, y, w, 16).build());
                    refreshers.add(() -> b.setMessage(label(idx)));
                }
            }
        }
    }

    /**
     * A number control doubling as its own editor: drawn as plain text, underlined when hovered.
     * Clicking it swaps in the inline edit box.
     */
    private final class NumberLabel extends Button {
        private final int control;

        NumberLabel(int x, int y, int w, int control) {
            // The empty message and no-op handler are unused, because onPress is overridden to
            // open the editor.
            super(x, y, w, 16, Component.empty(), b -> {}, DEFAULT_NARRATION);
            this.control = control;
        }

        @Override
        public void onPress() {
            startEditing(control, getX(), getY(), getWidth());
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Only the underline is drawn here; the number itself is drawn in renderLabels, except
            // on the row being edited.
            if (isHovered() && editingControl != control) {
                g.fill(getX(), getY() + 13, getX() + getWidth(), getY() + 14, 0xFF707070);
            }
        }
    }

    /** Opens the inline edit box for a number control, replacing whatever was being edited. */
    private void startEditing(int control, int x, int y, int w) {
        // A second click on any number control discards, rather than sends, whatever was typed
        // into the previous box.
        finishEditing(false);
        var box = new EditBox(font, x, y + 1, w, 14, Component.translatable("screen.renvivan.type_number"));
        // Six digits keep the parsed value at most 999999, well within int range; the filter
        // rejects anything but digits, so signs cannot be typed.
        box.setMaxLength(6);
        box.setFilter(s -> s.matches("[0-9]*"));
        box.setValue(String.valueOf(menu.value(control)));
        box.moveCursorToEnd(false);
        // Highlighting from the start to the cursor at the end selects the whole current value, so
        // the first keystroke replaces it.
        box.setHighlightPos(0);
        editing = addRenderableWidget(box);
        editingControl = control;
        setFocused(box);
        box.setFocused(true);
    }

    /** Sends the typed value if {@code apply} and it parses; closes the edit box either way. */
    private void finishEditing(boolean apply) {
        if (editing == null) return;
        String text = editing.getValue();
        // The control index is copied before the fields are reset, because the payload is built
        // after the box has already been removed.
        int control = editingControl;
        removeWidget(editing);
        editing = null;
        editingControl = -1;
        // Empty text sends nothing, so clearing the box and confirming leaves the value unchanged.
        if (apply && !text.isEmpty()) {
            try {
                PacketDistributor.sendToServer(new MachineValuePayload(
                        menu.containerId, control, Integer.parseInt(text)));
            } catch (NumberFormatException ignored) {
                // Not a number; nothing to send.
            }
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (editing != null) {
            if (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_NUMPADENTER) {
                finishEditing(true);
                return true;
            }
            // Escape cancels the edit only -- closing a machine screen on the first press would
            // throw away anything keyed into the box.
            if (key == InputConstants.KEY_ESCAPE) {
                finishEditing(false);
                return true;
            }
            // Keys go to the box while it's open, "E" included, wherever focus drifted to.
            if (!editing.isFocused()) setFocused(editing);
            editing.keyPressed(key, scan, mods);
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click outside the box commits what was typed -- anything else would make clicking the
        // next '+' lose its edit.
        if (editing != null && !editing.isMouseOver(mouseX, mouseY)) finishEditing(true);
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        // Don't let the click hand focus to another widget; the box types or it commits.
        if (editing != null && getFocused() != editing) setFocused(editing);
        return handled;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (editing != null) {
            if (!editing.isFocused()) setFocused(editing);
            editing.charTyped(c, mods);
            return true;
        }
        return super.charTyped(c, mods);
    }

    /** Bit set of the controls shown now, for the first 64 controls. */
    private long visibilityMask() {
        // Bit i is set when control i is visible; controls past index 63 do not affect the mask.
        long mask = 0L;
        for (int i = 0; i < Math.min(64, menu.controls().size()); i++) {
            if (menu.visible(i)) mask |= 1L << i;
        }
        return mask;
    }

    /**
     * Steps a number control: by 1 as a button click, by 4 with Shift as a value the server clamps,
     * since the server's own step reads sneaking, which a player with a screen open never is.
     */
    private void step(int control, int button) {
        if (!hasShiftDown()) click(control, button);
        else PacketDistributor.sendToServer(new MachineValuePayload(
                menu.containerId, control, menu.value(control) + (button == 1 ? 4 : -4)));
    }

    private void click(int control, int button) {
        if (minecraft != null && minecraft.gameMode != null) {
            // The button id is control * 2 + button, e.g. the + of control 3 sends 7; the server
            // side has to decode the same layout.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, control * 2 + button);
        }
    }

    /** The text for control {@code i}. */
    private Component label(int i) {
        MachineMenu.ClientControl c = menu.controls().get(i);
        int v = menu.value(i);
        String base = "option.renvivan." + c.key();
        return switch (c.type()) {
            case NUMBER -> Component.translatable(base, v, menu.max(i));
            // The main switch reads Start/Stop; show what clicking will do, not the state.
            case TOGGLE -> c.key().equals("running")
                    ? (v != 0
                        ? Component.translatable("screen.renvivan.stop").withStyle(ChatFormatting.RED)
                        : Component.translatable("screen.renvivan.start").withStyle(ChatFormatting.GREEN))
                    : Component.translatable(base, Component.translatable(
                        v != 0 ? "screen.renvivan.on" : "screen.renvivan.off"));
            case CYCLE -> Component.translatable(base,
                    Component.translatable(base + "." + c.names()[Math.max(0, Math.min(c.names().length - 1, v))]));
            case ACTION -> Component.translatable(base);
        };
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Rebuild the widgets only when the set of visible controls changes.
        if (visibilityMask() != visibleMask) rebuildWidgets();
        refreshers.forEach(Runnable::run);
    }

    /** A beveled panel: light top/left, dark bottom/right, main surface between. */
    private void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, BG);
        g.fill(x, y, x + w, y + 1, LIGHT);
        g.fill(x, y, x + 1, y + h, LIGHT);
        g.fill(x, y + h - 1, x + w, y + h, DARK);
        g.fill(x + w - 1, y, x + w, y + h, DARK);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        // The machine panel, then slots framed dark on a light edge around a grey well.
        panel(g, x, y, imageWidth, imageHeight);

        // The side panel fits the rows that are visible now.
        panel(g, panelX(), y, PANEL_W, 22 + visibleRows * ROW_H);

        // Status band: a dark recessed strip across the top for the status text.
        g.fill(x + 6, y + 15, x + imageWidth - 6, y + 34, 0xFF2B2B2B);

        for (Slot s : menu.slots) {
            // Inactive slots get no well.
            if (!s.isActive()) continue;
            // An 18-pixel dark square, a 17-pixel light one on top, then the 16-pixel well,
            // leaving a dark top-left edge and a light bottom-right one.
            g.fill(x + s.x - 1, y + s.y - 1, x + s.x + 17, y + s.y + 17, DARK);
            g.fill(x + s.x, y + s.y, x + s.x + 17, y + s.y + 17, LIGHT);
            g.fill(x + s.x, y + s.y, x + s.x + 16, y + s.y + 16, SLOT);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);

        // The machine's state in the status band, wrapped to at most two lines.
        List<FormattedCharSequence> lines = font.split(menu.clientStatus, imageWidth - 16);
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.drawString(font, lines.get(i), 9, 17 + i * 9, 0xE0E0E0, false);
        }

        var labelY = 59;
        if (menu.usesTool()) {
            g.drawString(font, Component.translatable("screen.renvivan.tool"), 8, labelY, 0x404040, false);
        }
        if (menu.inputSlots() > 0) {
            g.drawString(font, Component.translatable(menu.inputLabel()), MachineMenu.GROUP_X, labelY, 0x404040, false);
        }
        if (menu.upgradeSlots() > 0) {
            g.drawString(font, Component.translatable("screen.renvivan.upgrades"), menu.upgradeX(), labelY, 0x404040, false);
        }
        if (menu.hasOutputs()) {
            g.drawString(font, Component.translatable("screen.renvivan.output"), 8, 70, 0x404040, false);
        }
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);

        // Label coordinates are relative to the panel origin, so this equals panelX() + 6 in
        // screen space.
        int px = imageWidth + 3 + 6;
        g.drawString(font, Component.translatable("screen.renvivan.controls"), px, 5, 0x404040, false);
        // Number controls are drawn here as plain text; the row being edited is skipped so the
        // edit box doesn't stack on its label. Other controls are buttons and label themselves.
        for (int i = 0; i < menu.controls().size(); i++) {
            MachineMenu.ClientControl c = menu.controls().get(i);
            if (c.type() != MachineBlockEntity.ControlType.NUMBER) continue;
            // rowOf can lag behind the controls list until the next rebuild, hence the bounds
            // check before the lookup.
            if (i >= rowOf.length || rowOf[i] < 0) continue;
            if (i == editingControl) continue;
            // The 4-pixel offset centres the text on the 16-pixel row the NumberLabel covers at 16
            // + row * 18.
            g.drawString(font, label(i), px, 16 + rowOf[i] * ROW_H + 4, 0x404040, false);
        }
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        boolean inPanel = mouseX >= panelX() && mouseX < panelX() + PANEL_W
                && mouseY >= topPos && mouseY < topPos + 22 + visibleRows * ROW_H;
        // A click on the side panel doesn't count as outside the screen, so using a control while
        // carrying a stack doesn't throw the stack.
        return !inPanel && super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after everything else so the hovered slot's item tooltip sits on top of the
        // widgets.
        renderTooltip(g, mouseX, mouseY);
    }
}
