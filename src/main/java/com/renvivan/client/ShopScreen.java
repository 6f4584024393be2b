/*
 * Client screen for shop data sent in a ShopDataPayload; purchases leave only as a
 * BuyRequestPayload carrying an item id and a quantity. refilter turns the active tab's list and
 * the search text into visible, a list of indices that pages(), init and render all read. init
 * builds widgets only for the current page, and their enabled states are fixed when built. Every
 * change to data, tab, page or search therefore calls refilter and/or rebuildWidgets. Static
 * fields carry tab, per-tab page and search text from one instance to the next. The sell tab only
 * displays rows and has no per-row widgets.
 */
package com.renvivan.client;

import com.renvivan.network.BuyRequestPayload;
import com.renvivan.network.ShopDataPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The shop: two tabs (Buy / Sell). Unlocked entries can be bought one at a time, or ten with
 * shift held; the client just renders what the data packet says.
 *
 * <p>Layout: 320×226, title and balance in the top bar, items left, buy buttons right, seven rows
 * per page, paged by wheel or the arrow buttons. A search field filters by item name or id and
 * every change restarts at page 1. Tab, page per tab and filter text are remembered between opens.
 */
public class ShopScreen extends Screen {

    private static final int W = 320, H = 226;
    private static final int ROWS = 7, ROW_H = 22;

    /**
     * Static, so they outlive the screen: each new ShopScreen starts from them through the field
     * initialisers and the constructor.
     */
    private static boolean lastSellTab;
    private static int lastBuyPage, lastSellPage;
    private static String lastSearch = "";

    private ShopDataPayload data;
    private boolean sellTab = lastSellTab;
    private int page;
    private String search = lastSearch;
    /**
     * The indices must be rebuilt whenever data, tab or search changes; stale ones could point
     * past the end of a new list.
     */
    private final List<Integer> visible = new ArrayList<>(); // indices into data.shop()/sell(), match order
    private int left, top;
    private EditBox searchBox;
    private boolean refocusSearch; // a keystroke rebuilds the widgets; hand focus back after it

    public ShopScreen(ShopDataPayload data) {
        super(Component.translatable("screen.renvivan.shop"));
        this.data = data;
        // refilter clamps the remembered page to the current data. For example, a saved page 5
        // with 10 matches gives pages() = 2, so page becomes 1.
        this.page = sellTab ? lastSellPage : lastBuyPage;
        refilter();
    }

    /** New shop data arrived while this screen was open. */
    public void update(ShopDataPayload data) {
        this.data = data;
        refilter();
        rebuildWidgets();
    }

    /** The item id on row {@code index} of the active tab. */
    private ResourceLocation itemAt(int index) {
        // The index is into the full active list, not into visible.
        return sellTab ? data.sell().get(index).item() : data.shop().get(index).item();
    }

    /** Recompute {@link #visible} from the search text — substring on the display name or the id. */
    private void refilter() {
        visible.clear();
        int n = sellTab ? data.sell().size() : data.shop().size();
        // The query is trimmed and lowercased in the ROOT locale. "  Iron" becomes "iron" and
        // matches a name like "Iron Ingot" or an id path like "iron_ingot"; the id's namespace is
        // never searched.
        String q = search.trim().toLowerCase(java.util.Locale.ROOT);
        for (int i = 0; i < n; i++) {
            if (q.isEmpty()) { visible.add(i); continue; }
            ResourceLocation id = itemAt(i);
            String name = new ItemStack(BuiltInRegistries.ITEM.get(id)).getHoverName().getString()
                    .toLowerCase(java.util.Locale.ROOT);
            if (name.contains(q) || id.getPath().contains(q)) visible.add(i);
        }
        // pages() is at least 1, so page settles at 0 even when nothing matches.
        page = Math.max(0, Math.min(page, pages() - 1));
    }

    private int pages() {
        // Ceiling division with a floor of one: 0 or 7 entries give 1 page, 8 give 2.
        return Math.max(1, (visible.size() + ROWS - 1) / ROWS);
    }

    private void setPage(int p) {
        page = Math.max(0, Math.min(pages() - 1, p));
        // Only setPage stores the page in the static; the search responder resets page without
        // touching lastBuyPage or lastSellPage.
        if (sellTab) lastSellPage = page; else lastBuyPage = page;
        rebuildWidgets();
    }

    private String money(long mills) {
        // Amounts are in thousandths: 1234567 becomes 1234.567 and prints as the currency followed
        // by "1,234.57", with grouping fixed by the ROOT locale.
        return data.currency() + String.format(java.util.Locale.ROOT, "%,.2f", mills / 1000.0);
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;

        Button buyTab = addRenderableWidget(Button.builder(
                Component.translatable("screen.renvivan.tab.buy"), b -> switchTab(false))
                .bounds(left + 8, top + 26, 60, 18).build());
        // The button for the open tab is disabled, which both marks it and blocks a redundant
        // switch.
        buyTab.active = sellTab;
        Button sellTabBtn = addRenderableWidget(Button.builder(
                Component.translatable("screen.renvivan.tab.sell"), b -> switchTab(true))
                .bounds(left + 72, top + 26, 84, 18).build());
        sellTabBtn.active = !sellTab;

        // The filter: top-right of the tab row. Created once and carried across rebuilds so the
        // caret, focus and selection survive.
        if (searchBox == null) {
            searchBox = new EditBox(font, 0, 0, 148, 16,
                    Component.translatable("screen.renvivan.search"));
            searchBox.setHint(Component.translatable("screen.renvivan.search")
                    .withStyle(ChatFormatting.DARK_GRAY));
            searchBox.setValue(search);
            searchBox.setResponder(text -> {
                if (text.equals(search)) return; // a value set, not typed
                search = text;
                lastSearch = text;
                page = 0;
                refilter();
                refocusSearch = true; // its widget will be new — reclaim focus there
                rebuildWidgets();
            });
        }
        // Repositioned on every init because left and top change when the window is resized.
        searchBox.setPosition(left + W - 8 - searchBox.getWidth(), top + 27);
        addRenderableWidget(searchBox);
        // The flag is cleared first, so only the rebuild triggered by typing takes focus; other
        // rebuilds leave focus where the framework puts it.
        if (refocusSearch) { refocusSearch = false; setFocused(searchBox); }

        if (!sellTab) {
            // Only the visible page's buy buttons exist as widgets; positions index the filtered list.
            int start = page * ROWS;
            // start = page * 7, so page 2 shows visible entries 14 to 20 at most, each row 22 px
            // below the last.
            for (int i = 0; i < ROWS && start + i < visible.size(); i++) {
                ShopDataPayload.ShopEntry e = data.shop().get(visible.get(start + i));
                int y = top + 50 + i * ROW_H;
                Button buy = Button.builder(Component.translatable("screen.renvivan.buy"), b -> {
                    // Shift is read at click time, and only the quantity (1 or 10) and the item id
                    // are sent.
                    int qty = hasShiftDown() ? 10 : 1;
                    PacketDistributor.sendToServer(new BuyRequestPayload(e.item(), qty));
                }).bounds(left + W - 58, y + 1, 50, 18).build();
                // Locked or unaffordable entries stay listed but can't be bought.
                buy.active = e.unlocked() && data.balance() >= e.price();
                addRenderableWidget(buy);
            }
        }

        int by = top + H - 24;
        // Nav buttons are enabled from page and pages() at build time; setPage rebuilds them after
        // every move.
        addRenderableWidget(Button.builder(Component.literal("«"), b -> setPage(0))
                .bounds(left + W - 124, by, 18, 18).build()).active = page > 0;
        addRenderableWidget(Button.builder(Component.literal("<"), b -> setPage(page - 1))
                .bounds(left + W - 104, by, 18, 18).build()).active = page > 0;
        addRenderableWidget(Button.builder(Component.literal(">"), b -> setPage(page + 1))
                .bounds(left + W - 46, by, 18, 18).build()).active = page < pages() - 1;
        addRenderableWidget(Button.builder(Component.literal("»"), b -> setPage(pages() - 1))
                .bounds(left + W - 26, by, 18, 18).build()).active = page < pages() - 1;
    }

    private void switchTab(boolean sell) {
        sellTab = sell;
        lastSellTab = sell;
        page = sell ? lastSellPage : lastBuyPage;
        refilter(); // the two tabs carry different lists under the same filter
        rebuildWidgets();
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The sign of the vertical scroll moves one page, with positive sy going back a page. The
        // result is clamped, and the event is consumed even at either end.
        int np = Math.max(0, Math.min(pages() - 1, page - (int) Math.signum(sy)));
        if (np != page) setPage(np);
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        // A translucent dark panel with a one-pixel outline; the top bar below it is opaque.
        g.fill(left, top, left + W, top + H, 0xE0101418);
        g.renderOutline(left, top, W, H, 0xFF3A4A5A);
        g.fill(left + 1, top + 1, left + W - 1, top + 22, 0xFF1E2A36); // top bar: title + balance
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        g.drawString(font, title, left + 8, top + 7, 0xFFFFFF, false);
        Component bal = Component.translatable("screen.renvivan.balance_lifetime",
                money(data.balance()), money(data.lifetime()));
        g.drawString(font, bal, left + W - 8 - font.width(bal), top + 7, 0xFFD24A, false);

        ItemStack hovered = ItemStack.EMPTY;
        int start = page * ROWS;
        // The loop takes the same page slice and row y as init, so each row lines up with its buy
        // button.
        for (int i = 0; i < ROWS && start + i < visible.size(); i++) {
            int idx = visible.get(start + i);
            int y = top + 50 + i * ROW_H;
            if (i % 2 == 0) g.fill(left + 4, y, left + W - 4, y + ROW_H - 1, 0x20FFFFFF);
            ItemStack icon;
            if (sellTab) {
                ShopDataPayload.SellEntry e = data.sell().get(idx);
                icon = new ItemStack(BuiltInRegistries.ITEM.get(e.item()));
                g.renderItem(icon, left + 8, y + 2);
                g.drawString(font, icon.getHoverName(), left + 30, y + 7, 0xFFFFFF, false);
                // The sell price is coloured by how far the current price sits from its base.
                double ratio = e.base() <= 0 ? 1.0 : (double) e.current() / e.base();
                int color = ratio >= 0.9 ? 0x55FF55 : ratio >= 0.5 ? 0xFFDD55 : 0xFF6655;
                String txt = money(e.current()) + (e.current() != e.base()
                        ? "  (" + Math.round(ratio * 100) + "%)" : "");
                g.drawString(font, txt, left + W - 10 - font.width(txt), y + 7, color, false);
            } else {
                ShopDataPayload.ShopEntry e = data.shop().get(idx);
                // The buy icon carries the entry's count, which renderItemDecorations draws over
                // it.
                icon = new ItemStack(BuiltInRegistries.ITEM.get(e.item()), e.count());
                g.renderItem(icon, left + 8, y + 2);
                g.renderItemDecorations(font, icon, left + 8, y + 2);
                g.drawString(font, icon.getHoverName(), left + 30, y + 3,
                        e.unlocked() ? 0xFFFFFF : 0x777777, false);
                // Unlocked entries show their price in yellow when the balance covers it and red
                // when it doesn't; locked ones show the unlock cost in dark grey.
                Component sub = e.unlocked()
                        ? Component.literal(money(e.price()))
                                .withStyle(data.balance() >= e.price() ? ChatFormatting.YELLOW : ChatFormatting.RED)
                        : Component.translatable("screen.renvivan.locked", money(e.unlock()))
                                .withStyle(ChatFormatting.DARK_GRAY);
                g.drawString(font, sub, left + 30, y + 12, 0xFFFFFF, false);
            }
            // Only the icon area shows the item tooltip.
            if (mx >= left + 8 && mx < left + 24 && my >= y + 2 && my < y + 18) hovered = icon;
        }
        // A blank search means the list itself is empty; otherwise the filter matched nothing.
        if (visible.isEmpty()) {
            g.drawCenteredString(font,
                    Component.translatable(search.isBlank()
                            ? "screen.renvivan.empty" : "screen.renvivan.no_match"),
                    left + W / 2, top + 100, 0x9AA5B1);
        }

        String pg = (page + 1) + "/" + pages();
        // W - 66 is midway between the end of "<" (W - 86) and the start of ">" (W - 46), so the
        // page count is centred between them.
        g.drawString(font, pg, left + W - 66 - font.width(pg) / 2, top + H - 19, 0xFFFFFF, false);
        g.drawString(font, Component.translatable(sellTab
                ? "screen.renvivan.hint.sell" : "screen.renvivan.hint.buy"),
                left + 8, top + H - 19, 0x9AA5B1, false);

        if (!hovered.isEmpty()) g.renderTooltip(font, hovered, mx, my);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
