/*
 * Backs the trade stall screen in two modes: an owner menu with stock, template and player
 * inventory slots, and a customer menu with no slots at all. The server constructor reads the
 * block entity directly. The client constructor rebuilds the menu from the bytes writeOpenData
 * wrote, so both must keep the same field order. Twelve data slots sync trade availability and buy
 * flags. For customers, broadcastChanges resends the six offers whenever they differ from the copy
 * held here. Trades and offer edits reach the block entity only through requestTrade,
 * applyOfferEdit and clickMenuButton, each checked against the mode and ownership.
 */
package com.renvivan.economy;

import com.renvivan.network.ModNetwork;
import com.renvivan.network.TradeStallOffersPayload;
import com.renvivan.registry.ModMenus;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

public class TradeStallMenu extends AbstractContainerMenu {

    public static final int STOCK_Y = 18;
    public static final int INV_Y = 84;
    public static final int PANEL_X = 179;

    @Nullable
    private final TradeStallBlockEntity stall;
    private final BlockPos pos;
    /**
     * Fixed at construction; it decides the slot layout and which server actions are accepted.
     */
    private final boolean ownerMode;

    /**
     * Indices 0 to 5 hold the trades available per offer, and 6 to 11 hold each offer's buying
     * flag as 1 or 0.
     */
    private final ContainerData data;
    /** Client-visible copy of the six advertised offers (also used by the server for diffing). */
    public final TradeStallBlockEntity.Offer[] offers = new TradeStallBlockEntity.Offer[TradeStallBlockEntity.OFFERS];
    public final String ownerName;
    private final Player player;

    // ---- constructors ------------------------------------------------------

    public TradeStallMenu(int id, Inventory inv, TradeStallBlockEntity stall, boolean ownerMode) {
        super(ModMenus.TRADE_STALL.get(), id);
        this.player = inv.player;
        this.stall = stall;
        this.pos = stall.getBlockPos();
        this.ownerMode = ownerMode;
        this.ownerName = stall.ownerName();
        // Starts from the stall's current offers, so broadcastChanges only sends offers that have
        // changed since.
        for (int i = 0; i < offers.length; i++) offers[i] = stall.offer(i);
        this.data = new ContainerData() {
            @Override
            public int get(int index) {
                // Computed on every read, so each sync carries current values; index 8, for
                // example, reads offer 2's buying flag.
                return index < TradeStallBlockEntity.OFFERS
                        ? stall.tradesAvailable(index)
                        : (stall.offer(index - TradeStallBlockEntity.OFFERS).buying() ? 1 : 0);
            }

            // The server values are always computed, so writes here are dropped.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return TradeStallBlockEntity.OFFERS * 2;
            }
        };
        layout(inv, stall.stock(), stall.templates());
    }

    /** Client side: rebuilt from the data written by [writeOpenData]. */
    public TradeStallMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenus.TRADE_STALL.get(), id);
        this.player = inv.player;
        this.stall = null;
        // Reads must follow writeOpenData's order exactly: position, mode, owner name, then six
        // offers.
        this.pos = buf.readBlockPos();
        this.ownerMode = buf.readBoolean();
        this.ownerName = buf.readUtf();
        for (int i = 0; i < offers.length; i++) {
            ItemStack t = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            offers[i] = new TradeStallBlockEntity.Offer(t, buf.readVarInt(), buf.readVarLong(), buf.readBoolean());
        }
        this.data = new SimpleContainerData(TradeStallBlockEntity.OFFERS * 2);
        // Client slots bind to a fresh handler and container of matching size; their contents
        // arrive through normal slot syncing.
        layout(inv, new ItemStackHandler(TradeStallBlockEntity.STOCK_SLOTS), new SimpleContainer(TradeStallBlockEntity.OFFERS));
    }

    /** Server side: everything the client needs to build this menu without block access. */
    public static void writeOpenData(RegistryFriendlyByteBuf buf, TradeStallBlockEntity stall, boolean ownerMode) {
        buf.writeBlockPos(stall.getBlockPos());
        buf.writeBoolean(ownerMode);
        buf.writeUtf(stall.ownerName());
        for (int i = 0; i < TradeStallBlockEntity.OFFERS; i++) {
            TradeStallBlockEntity.Offer o = stall.offer(i);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, o.template());
            buf.writeVarInt(o.count());
            buf.writeVarLong(o.price());
            buf.writeBoolean(o.buying());
        }
    }

    // ---- layout ------------------------------------------------------------

    private void layout(Inventory inv, IItemHandler stock, Container templates) {
        // Data slots are registered in both modes, so customers still receive availability and buy
        // flags.
        addDataSlots(data);
        if (!ownerMode) return; // customers have no slots at all

        // Stock. The owner can manage the items directly.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Stock fills menu slots 0 to 26 row by row on an 18-pixel grid.
                addSlot(new SlotItemHandler(stock, c + r * 9, 8 + c * 18, STOCK_Y + r * 18));
            }
        }
        // Six ghost slots (indices TradeStallBlockEntity.STOCK_SLOTS .. +5): they only show the
        // offer templates; nothing can be placed in or taken from them.
        for (int i = 0; i < TradeStallBlockEntity.OFFERS; i++) {
            // These are menu slots 27 to 32; clicks on them are handled in clicked.
            addSlot(new Slot(templates, i, PANEL_X + 6, STOCK_Y + i * 22) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }

                @Override
                public boolean mayPickup(Player player) {
                    return false;
                }
            });
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Main inventory rows use inventory indices 9 to 35 as menu slots 33 to 59; the
                // hotbar, indices 0 to 8, follows as slots 60 to 68, drawn 4 pixels lower.
                addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, INV_Y + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            addSlot(new Slot(inv, c, 8 + c * 18, INV_Y + 3 * 18 + 4));
        }
    }

    public boolean ownerMode() {
        return ownerMode;
    }

    public int available(int i) {
        return data.get(i);
    }

    public boolean buying(int i) {
        return data.get(TradeStallBlockEntity.OFFERS + i) != 0;
    }

    // ---- interaction -------------------------------------------------------

    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // In owner mode, menu ids 27 to 32 are the ghost slots.
        if (ownerMode && slotId >= TradeStallBlockEntity.STOCK_SLOTS
                && slotId < TradeStallBlockEntity.STOCK_SLOTS + TradeStallBlockEntity.OFFERS) {
            // Ghost slot: the carried item becomes the offer template; the cursor never changes.
            ItemStack carried = getCarried();
            // On the server, setting the slot writes into the stall's templates container, which
            // marks the block entity changed; the carried stack is copied with count 1 and never
            // reduced.
            slots.get(slotId).set(carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1));
            int i = slotId - TradeStallBlockEntity.STOCK_SLOTS;
            // The local offer keeps its count, price and direction; only the template follows the
            // click.
            offers[i] = new TradeStallBlockEntity.Offer(carried.isEmpty() ? ItemStack.EMPTY
                    : carried.copyWithCount(1), offers[i].count(), offers[i].price(), offers[i].buying());
            return;
        }
        super.clicked(slotId, button, type, player);
    }

    /** 100-105: owner toggles buy mode on the matching offer. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only acts on the server, where stall is present.
        if (stall == null || !(player instanceof ServerPlayer sp)) return false;
        if (ownerMode && id >= 100 && id < 100 + TradeStallBlockEntity.OFFERS) {
            // Ownership is checked again because owner mode alone does not identify who clicked.
            if (!stall.isOwner(sp)) return false;
            stall.setBuying(id - 100, !stall.offer(id - 100).buying());
            return true;
        }
        return false;
    }

    /** Validated customer trade; results come back via [broadcastChanges]. */
    public void requestTrade(ServerPlayer sp, int i, int times,
                             TradeStallBlockEntity.Offer expected) {
        if (stall == null || ownerMode || i < 0 || i >= TradeStallBlockEntity.OFFERS) return;
        // A request for 10 or more becomes 10 trades and anything else exactly 1; trade may lower
        // that further.
        TradeStallBlockEntity.Result result = stall.trade(sp, i, times >= 10 ? 10 : 1, expected);
        if (result != TradeStallBlockEntity.Result.OK) {
            sp.displayClientMessage(Component.translatable(
                    "message.renvivan.stall.fail." + result.name().toLowerCase(Locale.ROOT))
                    .withStyle(ChatFormatting.RED), true);
        }
        // Pushes the new availability and offers at once, without waiting for the next tick.
        broadcastChanges();
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Only customer menus on the server track offers; an owner menu keeps its offers as edited
        // locally.
        if (stall == null || ownerMode || !(player instanceof ServerPlayer sp)) return;
        boolean changed = false;
        for (int i = 0; i < offers.length; i++) {
            TradeStallBlockEntity.Offer now = stall.offer(i);
            // Offers are compared with sameAs, so any change in template, count, price or
            // direction resends all six.
            if (!now.sameAs(offers[i])) {
                offers[i] = now;
                changed = true;
            }
        }
        if (changed) {
            ModNetwork.send(sp, new TradeStallOffersPayload(containerId, List.of(offers)));
        }
    }

    /** Client side: replaces the shown offers. */
    public void setOffers(List<TradeStallBlockEntity.Offer> list) {
        // Entries past six are ignored, and a short list leaves the remaining offers as they were.
        for (int i = 0; i < Math.min(offers.length, list.size()); i++) offers[i] = list.get(i);
    }

    /** Server side: validated owner edit of count/price. */
    public void applyOfferEdit(ServerPlayer player, int i, int count, long price) {
        // Ignored unless this is an owner menu on the server and the player owns the stall;
        // setOffer then clamps the values.
        if (stall != null && ownerMode && stall.isOwner(player)) stall.setOffer(i, count, price);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (!ownerMode) return ItemStack.EMPTY; // a customer menu has no real slots
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        int stockEnd = TradeStallBlockEntity.STOCK_SLOTS;
        int ghostEnd = stockEnd + TradeStallBlockEntity.OFFERS;
        // The 36 player slots follow the ghost slots, so invEnd is 69.
        int invEnd = ghostEnd + 36;
        // Ghost slots never take part in shift-clicks.
        if (index >= stockEnd && index < ghostEnd) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < stockEnd) {
            // Stock moves into the player inventory, filling from the hotbar end first; inventory
            // items move into the stock.
            if (!moveItemStackTo(stack, ghostEnd, invEnd, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, stockEnd, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        if (stall != null && stall.isRemoved()) return false;
        // Stays valid within 8 blocks of the stall's center (64 squared); on the client stall is
        // null, so only distance counts.
        return player.distanceToSqr(pos.getCenter()) <= 64.0;
    }
}
