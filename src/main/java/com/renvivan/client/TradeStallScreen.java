/*
 * Shows a trade stall in one of two layouts, chosen once from menu.ownerMode in the constructor.
 * In owner mode a side panel has six offer rows, each with a buy/sell toggle (menu button id 100 +
 * row), amount and price boxes, and a save button that sends a TradeOfferPayload and updates the
 * local offer copy. In customer mode a striped list shows each priced offer with a trade button
 * that sends a TradeRequestPayload. Prices are held in thousandths (1000 = one unit).
 * containerTick keeps button labels and states in step with the menu, and keyPressed routes keys
 * to a focused edit box.
 */
package com.renvivan.client;

import com.renvivan.economy.TradeStallBlockEntity;
import com.renvivan.economy.TradeStallMenu;
import com.renvivan.network.ClientState;
import com.renvivan.network.TradeOfferPayload;
import com.renvivan.network.TradeRequestPayload;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Trade stall menu: owners manage stock and a 6-row offer table; customers see a buy list.
 * Prices are typed and shown in the edit field as plain units ("12.50"), while balances and
 * costs are shown with the currency sign.
 */
public class TradeStallScreen extends AbstractContainerScreen<TradeStallMenu> {
    /**
     * Same opaque bevel and slot colors as the other machine screens.
     */
    private static final int BG = 0xFFC6C6C6, DARK = 0xFF555555, LIGHT = 0xFFFFFFFF, SLOT = 0xFF8B8B8B;
    /**
     * ROW_H is the row pitch of both the owner offer table and the customer list; PANEL_W is the
     * owner side panel width, and CUSTOMER_W is the customer image width.
     */
    private static final int PANEL_W = 168, ROW_H = 22, CUSTOMER_W = 236;

    /**
     * Only one layout's arrays are filled: owner mode fills side, amount and price widgets, and
     * customer mode fills trade buttons. The rest stay null, which is why containerTick and
     * keyPressed check for null.
     */
    private final Button[] sideButtons = new Button[TradeStallBlockEntity.OFFERS];
    private final EditBox[] amountBoxes = new EditBox[TradeStallBlockEntity.OFFERS];
    private final EditBox[] priceBoxes = new EditBox[TradeStallBlockEntity.OFFERS];
    private final Button[] tradeButtons = new Button[TradeStallBlockEntity.OFFERS];

    /**
     * The mode is fixed here, so the image size never changes while the screen is open.
     */
    public TradeStallScreen(TradeStallMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        if (menu.ownerMode()) {
            this.imageWidth = 176;
            this.imageHeight = 166;
            this.inventoryLabelY = 73;
        } else {
            this.imageWidth = CUSTOMER_W;
            this.imageHeight = 170;
        }
    }

    /** Balance / cost display with the currency sign in front. */
    private static String money(long mills) {
        return ClientState.currency + String.format(Locale.ROOT, "%,.2f", mills / 1000.0);
    }

    /**
     * Uses the fixed owner width of 176, 3 pixels right of the main image.
     */
    private int panelX() {
        return this.leftPos + TradeStallMenu.PANEL_X;
    }

    @Override
    protected void init() {
        super.init();
        if (this.menu.ownerMode()) {
            // Centers the image and the side panel as a pair, for example (427 − 176 − 168 − 3) /
            // 2 = 40 at width 427.
            this.leftPos = (this.width - this.imageWidth - PANEL_W - 3) / 2;
            clearWidgets();
            for (int i = 0; i < TradeStallBlockEntity.OFFERS; i++) {
                // Offer rows start 18 pixels below the top and are 22 pixels apart, ending at
                // topPos + 128 for row 5.
                int y = this.topPos + 18 + i * ROW_H;
                // The lambdas capture idx, since the loop variable itself cannot be captured.
                int idx = i;
                TradeStallBlockEntity.Offer o = this.menu.offers[i];

                // Button id 100 + row flips that row between buying and selling; containerTick
                // refreshes its label.
                sideButtons[i] = addRenderableWidget(Button.builder(sideLabel(i),
                                b -> click(100 + idx))
                        .bounds(panelX() + 26, y, 34, 16).build());

                amountBoxes[i] = numberBox(panelX() + 62, y, 22, String.valueOf(o.count()),
                        "screen.renvivan.stall.amount");
                // The price is prefilled in plain units, for example 12500 becomes "12.50"; a zero
                // or negative price leaves the box empty.
                priceBoxes[i] = numberBox(panelX() + 86, y, 52, o.price() > 0
                                ? String.format(Locale.ROOT, "%.2f", o.price() / 1000.0) : "",
                        "screen.renvivan.stall.price");

                // Nothing is sent until this is pressed, so typing alone changes no offer.
                Button save = addRenderableWidget(Button.builder(Component.literal("✔"),
                                b -> save(idx))
                        .bounds(panelX() + 140, y, 20, 16).build());
                save.setTooltip(Tooltip.create(Component.translatable("screen.renvivan.stall.save")));
            }
        } else {
            for (int i = 0; i < TradeStallBlockEntity.OFFERS; i++) {
                int idx = i;
                // The request carries the row, a quantity of 10 with Shift held or 1 otherwise,
                // and the offer as the client currently sees it. Buttons are right-aligned and
                // placed at y 30 + row × 22 to match the list lines drawn in renderLabels.
                tradeButtons[i] = addRenderableWidget(Button.builder(Component.empty(), b ->
                                PacketDistributor.sendToServer(new TradeRequestPayload(this.menu.containerId, idx,
                                        hasShiftDown() ? 10 : 1, this.menu.offers[idx])))
                        .bounds(this.leftPos + this.imageWidth - 52, this.topPos + 30 + i * ROW_H, 44, 18).build());
            }
        }
    }

    private EditBox numberBox(int x, int y, int w, String value, String hint) {
        // The box is 14 pixels tall and offset by 1, which centers it on a 16-pixel row.
        EditBox box = new EditBox(this.font, x, y + 1, w, 14, Component.translatable(hint));
        box.setValue(value);
        // The filter allows only digits with at most one dot, so the empty string and "." alone
        // still pass and must be handled in save.
        box.setFilter(s -> s.matches("[0-9]*\\.?[0-9]*"));
        box.setTooltip(Tooltip.create(Component.translatable(hint)));
        return addRenderableWidget(box);
    }

    /**
     * An empty amount becomes 1 and anything below 1 is raised to 1; an empty price becomes 0. The
     * price is rounded to thousandths, so "12.5" gives 12500. Input such as "." or an amount too
     * large for int throws NumberFormatException, and then nothing is sent.
     */
    private void save(int i) {
        int amount;
        long price;
        try {
            amount = Math.max(1, Integer.parseInt(amountBoxes[i].getValue().isEmpty() ? "1" : amountBoxes[i].getValue()));
            price = Math.round(Double.parseDouble(priceBoxes[i].getValue().isEmpty() ? "0" : priceBoxes[i].getValue()) * 1000.0);
        } catch (NumberFormatException e) {
            return;
        }
        PacketDistributor.sendToServer(new TradeOfferPayload(this.menu.containerId, i, amount, price));
        TradeStallBlockEntity.Offer o = this.menu.offers[i];
        // The local copy keeps the template and side, so the row shows the saved values before the
        // menu syncs again.
        this.menu.offers[i] = new TradeStallBlockEntity.Offer(o.template(), amount, price, o.buying());
    }

    private void click(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    private Component sideLabel(int i) {
        return this.menu.buying(i)
                ? Component.translatable("screen.renvivan.stall.buy").withStyle(ChatFormatting.AQUA)
                : Component.translatable("screen.renvivan.stall.sell").withStyle(ChatFormatting.GOLD);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        for (int i = 0; i < TradeStallBlockEntity.OFFERS; i++) {
            // The null checks skip whichever button set the other layout left empty.
            if (sideButtons[i] != null) sideButtons[i].setMessage(sideLabel(i));
            if (tradeButtons[i] != null) {
                TradeStallBlockEntity.Offer o = this.menu.offers[i];
                // A row is shown only when it has an item and a positive price, the same test
                // renderLabels uses to list it. It is greyed out but still visible when nothing is
                // available.
                tradeButtons[i].visible = !o.template().isEmpty() && o.price() > 0;
                tradeButtons[i].active = this.menu.available(i) > 0;
                // When the stall is buying, the customer's action is labeled as selling, and the
                // other way round.
                tradeButtons[i].setMessage(Component.translatable(this.menu.buying(i)
                        ? "screen.renvivan.stall.do_sell" : "screen.renvivan.stall.do_buy"));
            }
        }
    }

    /**
     * Same bevel as the sorter screen: background, light top-left edges, then dark bottom-right
     * edges over them.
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
        panel(g, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        if (this.menu.ownerMode()) {
            // The side panel is only as tall as the offer table: 18 + 6 × 22 + 6 = 156 pixels, the
            // same height hasClickedOutside tests.
            panel(g, panelX(), this.topPos, PANEL_W, 18 + TradeStallBlockEntity.OFFERS * ROW_H + 6);
        }

        for (Slot s : this.menu.slots) {
            int x = this.leftPos + s.x, y = this.topPos + s.y;
            // Ghost slots are the template slots backed by a SimpleContainer; they get the blue-gray
            // fill. Item-handler slots report an empty SimpleContainer too, so they are left out.
            boolean ghost = s.container instanceof SimpleContainer && !(s instanceof SlotItemHandler);
            g.fill(x - 1, y - 1, x + 17, y + 17, DARK);
            g.fill(x, y, x + 17, y + 17, LIGHT);
            g.fill(x, y, x + 16, y + 16, ghost ? 0xFF6F7F96 : SLOT);
        }

        if (!this.menu.ownerMode()) {
            // Stripe every other preview row so the list stays readable.
            for (int i = 0; i < TradeStallBlockEntity.OFFERS; i++) {
                // Even rows get a translucent black band starting 2 pixels above the row content
                // at y 30.
                if (i % 2 == 0) {
                    g.fill(this.leftPos + 4, this.topPos + 28 + i * ROW_H,
                            this.leftPos + this.imageWidth - 4, this.topPos + 28 + (i + 1) * ROW_H, 0x18000000);
                }
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);

        if (this.menu.ownerMode()) {
            // The offers heading sits at x 185, which is 176 + 3 + 6 and so inside the side panel.
            // The stock heading follows the title on its line, clear of the slots at y 18.
            g.drawString(this.font, Component.translatable("screen.renvivan.stall.stock"),
                    this.titleLabelX + this.font.width(this.title) + 6, this.titleLabelY, 0x404040, false);
            g.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
            g.drawString(this.font, Component.translatable("screen.renvivan.stall.offers"),
                    185, 6, 0x404040, false);
            // Owner mode stops here; everything below is the customer list.
            return;
        }

        Component bal = Component.translatable("screen.renvivan.balance", money(ClientState.balance));
        // The balance from ClientState is right-aligned 8 pixels from the image edge on the title
        // line.
        g.drawString(this.font, bal, imageWidth - 8 - this.font.width(bal), this.titleLabelY, 0x8A6D00, false);
        g.drawString(this.font, Component.translatable("screen.renvivan.stall.hint")
                .withStyle(ChatFormatting.DARK_GRAY), 8, 17, 0x404040, false);

        boolean any = false;
        for (int i = 0; i < TradeStallBlockEntity.OFFERS; i++) {
            TradeStallBlockEntity.Offer o = this.menu.offers[i];
            // Rows without an item or a positive price are skipped, which leaves a gap in the list
            // at that row.
            if (o.template().isEmpty() || o.price() <= 0) continue;
            any = true;
            int y = 30 + i * ROW_H;
            // The stack is copied with the offer's count so the rendered count decoration shows
            // how many one trade covers.
            ItemStack icon = o.template().copyWithCount(o.count());
            g.renderItem(icon, 8, y);
            g.renderItemDecorations(this.font, icon, 8, y);
            Component line = Component.translatable(this.menu.buying(i)
                            ? "screen.renvivan.stall.line_buy" : "screen.renvivan.stall.line_sell",
                    o.count(), o.template().getHoverName(), money(o.price()));
            g.drawString(this.font, line, 28, y + 1, 0x202020, false);
            int left = this.menu.available(i);
            // Green when stock remains, red at zero or below.
            g.drawString(this.font, Component.translatable("screen.renvivan.stall.left", left)
                            .withStyle(left > 0 ? ChatFormatting.DARK_GREEN : ChatFormatting.RED),
                    28, y + 10, 0x404040, false);
        }
        // The placeholder appears only when no row passed the check above.
        if (!any) {
            g.drawCenteredString(this.font, Component.translatable("screen.renvivan.stall.none"),
                    imageWidth / 2, 70, 0x707070);
        }
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        // Clicks on the owner side panel are kept inside the screen; in customer mode there is no
        // panel, so only the default test applies.
        if (this.menu.ownerMode() && mouseX >= panelX() && mouseX < panelX() + PANEL_W
                && mouseY >= this.topPos && mouseY < this.topPos + 18 + TradeStallBlockEntity.OFFERS * ROW_H + 6) {
            return false;
        }
        return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton);
    }

    // While a box is focused it takes every key but Escape, so the inventory key does not close the screen.
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape still reaches super and closes the screen; any other key goes to the focused box
        // and is always reported as handled, even if the box ignored it, so it never triggers
        // screen shortcuts.
        for (EditBox b : amountBoxes) if (b != null && b.isFocused() && key != org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE)
            return b.keyPressed(key, scan, mods) || true;
        for (EditBox b : priceBoxes) if (b != null && b.isFocused() && key != org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE)
            return b.keyPressed(key, scan, mods) || true;
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
