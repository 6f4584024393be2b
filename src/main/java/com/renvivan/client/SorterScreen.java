/*
 * Draws the sorter's container screen with a side panel to its right that holds a cube map of six
 * face cells and a color legend. Every label and color is read from the menu on each tick or frame
 * (matchBiomass, mode, state), so the screen keeps no sorter state of its own. The biomass button
 * and the face cells report clicks as menu button ids through the game mode. After each frame the
 * face colors are mapped to world directions through the block entity at the menu's position and
 * passed to FaceHighlight; closing the screen calls FaceHighlight.linger instead.
 */
package com.renvivan.client;

import com.renvivan.machine.SorterBlockEntity;
import com.renvivan.machine.SorterBlockEntity.Face;
import com.renvivan.machine.SorterMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Sorter menu: a cube map of six faces (click or shift-click), a biomass toggle and ghost slots. */
public class SorterScreen extends AbstractContainerScreen<SorterMenu> {
    /**
     * Opaque ARGB colors: the panel background, the dark and light bevel edges and the normal slot
     * fill.
     */
    private static final int BG = 0xFFC6C6C6, DARK = 0xFF555555, LIGHT = 0xFFFFFFFF, SLOT = 0xFF8B8B8B;
    /**
     * CELL is the square size of one face cell; cells are laid out on a 24-pixel pitch (CELL + 2),
     * which leaves a 2-pixel gap between them.
     */
    private static final int PANEL_W = 96, CELL = 22;

    /**
     * Built once per init and only relabeled afterwards, in containerTick.
     */
    private Button biomassButton;
    /**
     * Holds the face cells added in init; render scans it to find the hovered cell, so init clears
     * it first to keep a resize from leaving stale cells behind.
     */
    private final List<FaceButton> faces = new ArrayList<>();

    /**
     * The image is 178 pixels tall so the inventory label at y 85 sits below the biomass button
     * and the wait message.
     */
    public SorterScreen(SorterMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 178;
        this.inventoryLabelY = 85;
    }

    /**
     * One mode color is shared by the face cells, the legend swatches and the colors sent to
     * FaceHighlight, so all three always agree.
     */
    static int color(SorterBlockEntity.Mode m) {
        return switch (m) {
            case INPUT -> 0xFF3B7DD8;
            case MATCH -> 0xFF3CB34A;
            case REST -> 0xFFE0A030;
            case OFF -> 0xFF5A5A5A;
        };
    }

    /**
     * The side panel starts 3 pixels to the right of the main image.
     */
    private int panelX() {
        return leftPos + imageWidth + 3;
    }

    @Override
    protected void init() {
        super.init();
        // Place machine + side panel left of center when there is room, otherwise center the pair.
        int total = imageWidth + PANEL_W + 3;
        // leftPos is recomputed after super.init because the panel widens the pair. For example,
        // at width 700 the total is 275 and 350 − 275 − 24 = 51 ≥ 4, so leftPos is 51; at width
        // 480 that gives −59, so the pair is centered at (480 − 275) / 2 = 102.
        leftPos = width / 2 - total - 24 >= 4 ? width / 2 - total - 24 : (width - total) / 2;
        // Widgets are added only after leftPos is final, because their bounds are taken from it.
        clearWidgets();
        faces.clear();

        // Button id 0 toggles biomass matching; the label shows the on or off state returned by
        // the menu.
        biomassButton = addRenderableWidget(Button.builder(biomassLabel(), b -> click(0))
                .bounds(leftPos + 8, topPos + 58, 160, 16).build());

        // Cube map: TOP above FRONT, a LEFT FRONT RIGHT row, then BOTTOM and BACK below FRONT.
        int cx = panelX() + 13, cy = topPos + 18;
        // Rows sit 24 pixels apart starting at cy = topPos + 18, so the BACK cell in row 3 ends at
        // topPos + 112, above the legend.
        faces.add(addRenderableWidget(new FaceButton(Face.TOP, cx + CELL + 2, cy)));
        faces.add(addRenderableWidget(new FaceButton(Face.LEFT, cx, cy + CELL + 2)));
        faces.add(addRenderableWidget(new FaceButton(Face.FRONT, cx + CELL + 2, cy + CELL + 2)));
        faces.add(addRenderableWidget(new FaceButton(Face.RIGHT, cx + (CELL + 2) * 2, cy + CELL + 2)));
        faces.add(addRenderableWidget(new FaceButton(Face.BOTTOM, cx + CELL + 2, cy + (CELL + 2) * 2)));
        faces.add(addRenderableWidget(new FaceButton(Face.BACK, cx + CELL + 2, cy + (CELL + 2) * 3)));
    }

    /**
     * Nothing is sent when there is no game mode; otherwise the id travels with this menu's
     * containerId so it is applied to this open menu.
     */
    private void click(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    private Component biomassLabel() {
        return Component.translatable("screen.renvivan.sorter.biomass",
                Component.translatable(this.menu.matchBiomass() ? "screen.renvivan.on" : "screen.renvivan.off"));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The toggle state arrives through the menu, so the label is refreshed every tick rather
        // than on click.
        biomassButton.setMessage(biomassLabel());
    }

    /**
     * Draws a beveled box: a background fill, 1-pixel light top and left edges, then dark bottom
     * and right edges, which are drawn last so they cover the light ones at the corners.
     */
    private void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, BG);
        g.fill(x, y, x + w, y + 1, LIGHT);
        g.fill(x, y, x + 1, y + h, LIGHT);
        g.fill(x, y + h - 1, x + w, y + h, DARK);
        g.fill(x + w - 1, y, x + w, y + h, DARK);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        panel(g, leftPos, topPos, imageWidth, imageHeight);
        panel(g, panelX(), topPos, PANEL_W, imageHeight);

        for (Slot s : this.menu.slots) {
            // Any slot not backed by the player's Inventory is treated as a ghost slot and filled
            // blue-gray instead of the normal slot gray.
            boolean ghost = !(s.container instanceof Inventory);
            int x = leftPos + s.x, y = topPos + s.y;
            // The three fills stack: a dark 18×18 frame, a light 17×17 square offset by one and
            // the 16×16 inner fill. This leaves a dark top-left edge and a light bottom-right
            // edge.
            g.fill(x - 1, y - 1, x + 17, y + 17, DARK);
            g.fill(x, y, x + 17, y + 17, LIGHT);
            g.fill(x, y, x + 16, y + 16, ghost ? 0xFF6F7F96 : SLOT);
        }

        // Color legend under the map.
        int lx = panelX() + 6, ly = topPos + 18 + (CELL + 2) * 4 + 6;
        // Legend rows go every 11 pixels from ly = topPos + 120, just under the cube map. Each has
        // an 8×8 swatch with its label 11 pixels to the right, so the last row starts at topPos +
        // 153, inside the 178-pixel panel.
        SorterBlockEntity.Mode[] order = {SorterBlockEntity.Mode.INPUT, SorterBlockEntity.Mode.MATCH,
                SorterBlockEntity.Mode.REST, SorterBlockEntity.Mode.OFF};
        for (int i = 0; i < order.length; i++) {
            g.fill(lx, ly + i * 11, lx + 8, ly + i * 11 + 8, color(order[i]));
            g.drawString(this.font, Component.translatable("screen.renvivan.sorter.mode."
                    + order[i].name().toLowerCase()), lx + 11, ly + i * 11, 0x404040, false);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
        Component holding = Component.translatable("screen.renvivan.sorter.holding");
        // Label coordinates are relative to leftPos and topPos; this label is right-aligned to end
        // at x 149.
        g.drawString(this.font, holding, 152 - this.font.width(holding) - 3, 10, 0x404040, false);
        g.drawString(this.font, Component.translatable("screen.renvivan.sorter.hint1"), 8, 19, 0x404040, false);
        g.drawString(this.font, Component.translatable("screen.renvivan.sorter.hint2")
                .withStyle(ChatFormatting.DARK_GRAY), 8, 28, 0x404040, false);
        g.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);

        // x 185 (imageWidth + 3 + 6) places the heading 6 pixels inside the side panel.
        g.drawString(this.font, Component.translatable("screen.renvivan.sorter.sides"),
                imageWidth + 3 + 6, 6, 0x404040, false);

        // A nonzero state selects a red wait message whose translation key ends in the state
        // number. It is drawn at y 77, between the biomass button (58 to 74) and the inventory
        // label.
        if (this.menu.state() != SorterBlockEntity.OK) {
            g.drawString(this.font, Component.translatable("screen.renvivan.sorter.wait." + this.menu.state())
                    .withStyle(ChatFormatting.RED), 8, 77, 0xFFFFFF, false);
        }
    }

    // Clicks on the side panel do not count as clicks outside the screen.
    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        // The panel area spans the full image height, the same height it is drawn with.
        boolean inPanel = mouseX >= panelX() && mouseX < panelX() + PANEL_W
                && mouseY >= topPos && mouseY < topPos + imageHeight;
        return !inPanel && super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);

        // Project the cube map onto the block being configured, marking the face under the cursor.
        if (this.minecraft == null || this.minecraft.level == null) return;
        // The highlight is only updated while the client level holds a SorterBlockEntity at the
        // menu's position.
        if (!(this.minecraft.level.getBlockEntity(this.menu.pos()) instanceof SorterBlockEntity sorter)) return;

        // Indexed by the world direction's 3D data value, not by face ordinal; each Face is first
        // turned into a world direction with toWorld, and hovered stays −1 when no cell is under
        // the cursor.
        int[] colors = new int[6];
        int hovered = -1;
        for (Face f : Face.values()) {
            colors[sorter.toWorld(f).get3DDataValue()] = color(this.menu.mode(f));
        }
        for (FaceButton b : faces) {
            if (b.isHovered()) hovered = sorter.toWorld(b.face).get3DDataValue();
        }
        FaceHighlight.show(this.menu.pos(), colors, hovered);
    }

    @Override
    public void removed() {
        super.removed();
        FaceHighlight.linger();
    }

    /** One face cell, colored by the face's current mode; shift-click sends a separate button id. */
    private final class FaceButton extends AbstractButton {
        /**
         * The cube-map face this cell shows and edits.
         */
        private final Face face;

        FaceButton(Face face, int x, int y) {
            // The message is empty because renderWidget draws the letter and the tooltip itself.
            super(x, y, CELL, CELL, Component.empty());
            this.face = face;
        }

        @Override
        public void onPress() {
            // Each face gets two ids: 10 + ordinal × 2 for a plain click and one more with Shift
            // held. For example, ordinal 3 with Shift sends 10 + 6 + 1 = 17, so faces use 10 to
            // 21, apart from the biomass id 0.
            SorterScreen.this.click(SorterMenu.FACE_BUTTON_BASE + face.ordinal() * 2 + (Screen.hasShiftDown() ? 1 : 0));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            SorterBlockEntity.Mode m = SorterScreen.this.menu.mode(face);
            // The 1-pixel outline turns white while hovered; the inner fill is the face's current
            // mode color.
            g.fill(getX(), getY(), getX() + width, getY() + height, isHovered() ? LIGHT : 0xFF202020);
            g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, color(m));
            Component name = Component.translatable("screen.renvivan.sorter.face." + face.name().toLowerCase());
            // The cell shows only the first character of the translated face name, centered in the
            // cell.
            g.drawCenteredString(SorterScreen.this.font, name.getString().substring(0, 1),
                    getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFF);
            // The tooltip is rebuilt every frame, so it always names the current mode.
            setTooltip(Tooltip.create(Component.translatable("screen.renvivan.sorter.face_tooltip",
                    name, Component.translatable("screen.renvivan.sorter.mode." + m.name().toLowerCase()))));
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
