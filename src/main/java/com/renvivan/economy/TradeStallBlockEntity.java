/*
 * Holds a trade stall's 27-slot stock, six advertised offers and an optional owner, and carries
 * out trades between a customer and that owner through Economy balances. Each offer is spread over
 * the templates container and the parallel counts, prices and buying arrays, which offer(i) folds
 * into one Offer record. trade uses tradesAvailable to cap the amount, moves money first and items
 * second, then calls report to message the players. A selling offer hands stock to the customer
 * for money; a buying offer has the owner pay the customer and puts the items into stock.
 * saveAdditional and loadAdditional write and read back all of this state.
 */
package com.renvivan.economy;

import com.renvivan.LBMConfig;
import com.renvivan.machine.MachineBlockEntity;
import com.renvivan.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class TradeStallBlockEntity extends BlockEntity {

    public static final int STOCK_SLOTS = 27;
    public static final int OFFERS = 6;

    /** What one trade slot advertises. */
    public record Offer(ItemStack template, int count, long price, boolean buying) {
        /**
         * Placeholder with count 1 and price 0, so it is never active and any division by its
         * count stays defined.
         */
        public static final Offer EMPTY = new Offer(ItemStack.EMPTY, 1, 0L, false);
        /**
         * Field order here is the wire order: template, count as VarInt, price as VarLong, then
         * the buying flag; Offer::new rebuilds the record from those four values.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Offer> STREAM_CODEC =
                StreamCodec.composite(
                        ItemStack.OPTIONAL_STREAM_CODEC, Offer::template,
                        ByteBufCodecs.VAR_INT, Offer::count,
                        ByteBufCodecs.VAR_LONG, Offer::price,
                        ByteBufCodecs.BOOL, Offer::buying,
                        Offer::new);

        /** A usable offer: something to trade and a positive price. */
        public boolean active() {
            // A zero price counts as inactive, which also keeps the divisions by price in
            // tradesAvailable and trade from dividing by zero.
            return !template.isEmpty() && count > 0 && price > 0;
        }

        /**
         * Compares everything a customer agreed to: count, price, direction, and the template's
         * item and components; the template's own stack size is ignored, and offer() always gives
         * it a count of 1 anyway.
         */
        public boolean sameAs(Offer other) {
            return count == other.count && price == other.price && buying == other.buying
                    && ItemStack.isSameItemSameComponents(template, other.template);
        }
    }

    private final ItemStackHandler stock = new ItemStackHandler(STOCK_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            // Every stock change, including automation inserts and trades, marks the block entity
            // changed so it gets saved.
            setChanged();
        }
    };
    /** The six offer "ghost" items (count is irrelevant; the offer's count lives in [counts]). */
    private final SimpleContainer templates = new SimpleContainer(OFFERS) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Forwarding to the block entity makes template edits from the menu persist like any
            // other change.
            TradeStallBlockEntity.this.setChanged();
        }

        @Override
        public int getMaxStackSize() {
            // One item per slot is enough, because only the item and its components matter to an
            // offer.
            return 1;
        }
    };
    /**
     * Counts start at 1 rather than 0 because they are used as divisors; loading also keeps them
     * at least 1.
     */
    private final int[] counts = {1, 1, 1, 1, 1, 1};
    /**
     * Prices start at 0, so every offer starts inactive; buying starts false, so a new offer
     * sells.
     */
    private final long[] prices = new long[OFFERS];
    private final boolean[] buying = new boolean[OFFERS];

    /**
     * A null owner means an unclaimed stall: isOwner then accepts anyone, buying offers report
     * zero trades, and a sale makes no deposit.
     */
    @Nullable
    private UUID owner;
    /**
     * Display name used in trade messages; it stays "?" until setOwner or a load replaces it.
     */
    private String ownerName = "?";

    /** Insert-only view of the stock for automation; nothing can be extracted through it. */
    private final IItemHandler insertOnly = new IItemHandler() {
        @Override public int getSlots() { return stock.getSlots(); }
        @Override public ItemStack getStackInSlot(int s) { return stock.getStackInSlot(s); }
        @Override public ItemStack insertItem(int s, ItemStack st, boolean sim) { return stock.insertItem(s, st, sim); }
        // Extraction always yields nothing, so automation can fill the stock but never drain it.
        @Override public ItemStack extractItem(int s, int a, boolean sim) { return ItemStack.EMPTY; }
        @Override public int getSlotLimit(int s) { return stock.getSlotLimit(s); }
        @Override public boolean isItemValid(int s, ItemStack st) { return true; }
    };

    public TradeStallBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRADE_STALL.get(), pos, state);
    }

    // ---- accessors --------------------------------------------------------

    public ItemStackHandler stock() { return stock; }

    public IItemHandler automationHandler() { return insertOnly; }

    public SimpleContainer templates() { return templates; }

    public void setOwner(UUID id, String name) {
        this.owner = id;
        this.ownerName = name;
        setChanged();
    }

    /**
     * An unclaimed stall treats every player as its owner.
     */
    public boolean isOwner(ServerPlayer player) {
        return owner == null || owner.equals(player.getUUID());
    }

    @Nullable
    public UUID owner() { return owner; }

    public String ownerName() { return ownerName; }

    public Offer offer(int i) {
        // Builds a fresh record on each call from the parallel arrays; the template is copied with
        // count 1, so the record's stack is not the container's own stack.
        return new Offer(templates.getItem(i).copyWithCount(1), counts[i], prices[i], buying[i]);
    }

    /** Server-side offer edit. */
    public void setOffer(int i, int count, long price) {
        if (i < 0 || i >= OFFERS) return;
        ItemStack t = templates.getItem(i);
        // The count is clamped to between 1 and the template's max stack size, or 64 with no
        // template: for a template with max stack 16, a request of 40 becomes 16 and a request of
        // 0 becomes 1.
        counts[i] = Math.max(1, Math.min(t.isEmpty() ? 64 : t.getMaxStackSize(), count));
        // A negative price becomes 0, which leaves the offer inactive.
        prices[i] = Math.max(0, price);
        setChanged();
    }

    public void setBuying(int i, boolean value) {
        if (i < 0 || i >= OFFERS) return;
        buying[i] = value;
        setChanged();
    }

    // ---- stock bookkeeping ------------------------------------------------

    private int countInStock(ItemStack template) {
        int n = 0;
        for (int i = 0; i < stock.getSlots(); i++) {
            ItemStack s = stock.getStackInSlot(i);
            if (ItemStack.isSameItemSameComponents(s, template)) n += s.getCount();
        }
        return n;
    }

    private int spaceInStock(ItemStack template) {
        int space = 0;
        for (int i = 0; i < stock.getSlots(); i++) {
            ItemStack s = stock.getStackInSlot(i);
            // An empty slot can take a full stack of the template, for example 64; a partly filled
            // matching slot adds only its remainder, so a slot holding 40 of a 64-stack item adds
            // 24.
            if (s.isEmpty()) space += template.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(s, template)) {
                space += s.getMaxStackSize() - s.getCount();
            }
        }
        return space;
    }

    private void takeFromStock(ItemStack template, int amount) {
        for (int i = 0; i < stock.getSlots() && amount > 0; i++) {
            ItemStack s = stock.getStackInSlot(i);
            if (ItemStack.isSameItemSameComponents(s, template)) {
                // extractItem returns less than asked when the slot holds less, so the rest
                // carries over to later matching slots.
                amount -= stock.extractItem(i, amount, false).getCount();
            }
        }
    }

    // ---- player inventory helpers (main inventory only) --------------------

    private static int countInInventory(ServerPlayer player, ItemStack template) {
        int n = 0;
        // Only the 36 main inventory slots are searched; armor and offhand items are neither
        // counted nor taken.
        for (ItemStack s : player.getInventory().items) {
            if (ItemStack.isSameItemSameComponents(s, template)) n += s.getCount();
        }
        return n;
    }

    private static void takeFromInventory(ServerPlayer player, ItemStack template, int amount) {
        for (ItemStack s : player.getInventory().items) {
            if (amount <= 0) return;
            if (!ItemStack.isSameItemSameComponents(s, template)) continue;
            int n = Math.min(amount, s.getCount());
            // Shrinks the inventory's own stacks in place; trade checks countInInventory
            // beforehand, so the amount asked for is there.
            s.shrink(n);
            amount -= n;
        }
    }

    // ---- trading ----------------------------------------------------------

    /** How many trades of slot [i] can go through right now, both sides included. */
    public int tradesAvailable(int i) {
        Offer o = offer(i);
        // Returns 0 on the client, or before the block has a level, since balances need the
        // server.
        if (!o.active() || level == null || level.getServer() == null) return 0;
        if (!o.buying()) {
            // Selling is limited only by stock: 70 matching items with a count of 8 give 8 trades.
            return countInStock(o.template()) / o.count();
        }
        if (owner == null) return 0;
        // Buying is limited by the owner's balance and the stock's free room. With a balance of
        // 500, a price of 30 and room for 100 items at a count of 8, this gives min(16, 12) = 12.
        // The result is capped at 9999 so the cast to int fits.
        long affordable = Economy.balance(level.getServer(), owner) / o.price();
        return (int) Math.min(Math.min(affordable, spaceInStock(o.template()) / o.count()), 9999);
    }

    public enum Result { OK, INACTIVE, OWN_STALL, NO_STOCK, NO_MONEY, OWNER_NO_MONEY, NO_ITEMS, STALL_FULL, CHANGED }

    /** Performs up to [times] trades. Server side. */
    public Result trade(ServerPlayer customer, int i, int times) {
        return trade(customer, i, times, null);
    }

    /**
     * As above, but if [expected] is given and no longer matches the slot's advertised trade,
     * nothing happens and [Result.CHANGED] is returned.
     */
    public Result trade(ServerPlayer customer, int i, int times, @Nullable Offer expected) {
        if (i < 0 || i >= OFFERS) return Result.INACTIVE;
        Offer o = offer(i);
        MinecraftServer server = customer.server;

        // The expected-offer check comes first, so a customer acting on an outdated view gets
        // CHANGED instead of a trade on terms they did not see.
        if (expected != null && !o.sameAs(expected)) return Result.CHANGED;
        if (!o.active()) return Result.INACTIVE;
        // An owner cannot trade with their own stall; an unclaimed stall excludes no one.
        if (owner != null && owner.equals(customer.getUUID())) return Result.OWN_STALL;
        int max = tradesAvailable(i);
        times = Math.min(times, max);

        if (!o.buying()) {
            // A sale is further capped by what the customer can pay: a balance of 95 at price 10
            // allows 9 of 10 requested trades.
            times = (int) Math.min(times, Economy.balance(server, customer.getUUID()) / o.price());
            // tradesAvailable is checked again so that empty stock reports NO_STOCK ahead of
            // NO_MONEY.
            if (tradesAvailable(i) <= 0) return Result.NO_STOCK;
            if (times <= 0) return Result.NO_MONEY;
            long cost = o.price() * times;
            // Money is withdrawn before any item moves, so a refused withdrawal leaves stock and
            // inventory untouched.
            if (!Economy.withdraw(server, customer.getUUID(), cost)) return Result.NO_MONEY;
            takeFromStock(o.template(), o.count() * times);
            int left = o.count() * times;
            // Hands the items out in pieces no larger than a stack and drops whatever does not fit
            // in the inventory; 160 items of a 64-stack item arrive as 64, 64 and 32.
            while (left > 0) {
                int n = Math.min(left, o.template().getMaxStackSize());
                ItemStack give = o.template().copyWithCount(n);
                if (!customer.getInventory().add(give)) customer.drop(give, false);
                left -= n;
            }
            // The fourth argument passes the STALL_TRADES_COUNT_AS_EARNINGS setting through to
            // Economy.deposit.
            if (owner != null) {
                Economy.deposit(server, owner, cost,
                        LBMConfig.STALL_TRADES_COUNT_AS_EARNINGS.get());
            }
            report(customer, o, times, cost, false);
        } else {
            // A purchase is capped by how many full counts of the template the customer carries in
            // the main inventory.
            times = Math.min(times, countInInventory(customer, o.template()) / o.count());
            if (tradesAvailable(i) <= 0) {
                // When no trade is possible, room for less than one count means STALL_FULL;
                // otherwise the owner's balance is the limit.
                return spaceInStock(o.template()) < o.count() ? Result.STALL_FULL : Result.OWNER_NO_MONEY;
            }
            if (times <= 0) return Result.NO_ITEMS;
            long pay = o.price() * times;
            // The owner pays before any item moves; a null owner or a refused withdrawal stops the
            // trade with nothing changed.
            if (owner == null || !Economy.withdraw(server, owner, pay)) return Result.OWNER_NO_MONEY;
            takeFromInventory(customer, o.template(), o.count() * times);
            // Items merge onto matching stock stacks first; room for them was already counted
            // through tradesAvailable.
            ItemHandlerHelper.insertItemStacked(stock, o.template().copyWithCount(o.count() * times), false);
            Economy.deposit(server, customer.getUUID(), pay,
                    LBMConfig.STALL_TRADES_COUNT_AS_EARNINGS.get());
            report(customer, o, times, pay, true);
        }
        setChanged();
        return Result.OK;
    }

    private void report(ServerPlayer customer, Offer o, int times, long money, boolean ownerBought) {
        // Sends up to three messages: an action-bar line to the customer, a chat line to the owner
        // if online, and a broadcast to everyone when announcements are set to ALL; ownerBought
        // picks the sold or bought wording for each.
        ItemStack what = o.template().copyWithCount(o.count() * times);
        Component item = Component.literal(what.getCount() + "x ").append(what.getHoverName());
        Component cash = Component.literal(Economy.format(money));
        customer.displayClientMessage(Component.translatable(
                ownerBought ? "message.renvivan.stall.you_sold" : "message.renvivan.stall.you_bought",
                item, cash, ownerName).withStyle(ChatFormatting.GREEN), true);
        if (owner != null && customer.server.getPlayerList().getPlayer(owner) instanceof ServerPlayer op) {
            op.sendSystemMessage(Component.translatable(
                    ownerBought ? "message.renvivan.stall.owner_bought"
                            : "message.renvivan.stall.owner_sold",
                    item, customer.getDisplayName(), cash).withStyle(ChatFormatting.GOLD));
        }
        if (LBMConfig.ANNOUNCE_PURCHASES.get() == LBMConfig.Announce.ALL) {
            customer.server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("message.renvivan.announce.prefix.trade")
                            .withStyle(ChatFormatting.GOLD).append(" ")
                            .append(Component.translatable(
                                    ownerBought ? "message.renvivan.stall.announce_sold"
                                            : "message.renvivan.stall.announce_bought",
                                    customer.getDisplayName(), item, ownerName, cash)
                                    .withStyle(ChatFormatting.WHITE)),
                    false);
        }
    }

    // ---- persistence ------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An unclaimed stall writes no owner key, and loadAdditional reads that back as a null
        // owner.
        if (owner != null) tag.putUUID("owner", owner);
        tag.putString("ownerName", ownerName);
        tag.put("stock", stock.serializeNBT(registries));
        ListTag offers = new ListTag();
        for (int i = 0; i < OFFERS; i++) {
            CompoundTag o = new CompoundTag();
            ItemStack t = templates.getItem(i);
            // An empty template writes no item key, but count, price and buying are still saved,
            // so each offer keeps its list position.
            if (!t.isEmpty()) o.put("item", t.save(registries));
            o.putInt("count", counts[i]);
            o.putLong("price", prices[i]);
            o.putBoolean("buying", buying[i]);
            offers.add(o);
        }
        tag.put("offers", offers);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        ownerName = tag.getString("ownerName");
        stock.deserializeNBT(registries, tag.getCompound("stock"));
        // Runs after deserializing, because the saved stock data can carry a slot count other than
        // STOCK_SLOTS.
        MachineBlockEntity.resizeKeepingItems(stock, STOCK_SLOTS);
        ListTag offers = tag.getList("offers", Tag.TAG_COMPOUND);
        // Saved entries beyond six are ignored, and offers with no saved entry keep their current
        // values.
        for (int i = 0; i < Math.min(OFFERS, offers.size()); i++) {
            CompoundTag o = offers.getCompound(i);
            templates.setItem(i, o.contains("item")
                    ? ItemStack.parseOptional(registries, o.getCompound("item")) : ItemStack.EMPTY);
            // Counts are kept at least 1 because trading divides by them.
            counts[i] = Math.max(1, o.getInt("count"));
            prices[i] = o.getLong("price");
            buying[i] = o.getBoolean("buying");
        }
    }
}
