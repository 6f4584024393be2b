/*
 * Keeps player balances, lifetime earnings and market saturation in one overworld EconomyData and
 * routes every money change through it: each change marks the store dirty and pushes a balance
 * sync to the player when online. Money is long mills; doubles are used only inside price maths
 * and rounded back to mills. A sale is quoted from the base price and, in dynamic mode, a per-unit
 * factor that falls as saturation rises; the sale then raises saturation and deposits the proceeds
 * as earnings. recoverMarket applies its percentage once per call, so the decay rate depends on
 * how often it is called. Buying checks the unlock tier against lifetime earnings, withdraws the
 * cost, then hands out the items in stacks.
 */
package com.renvivan.economy;

import com.renvivan.LBMConfig;
import com.renvivan.network.BalanceSyncPayload;
import com.renvivan.network.ModNetwork;

import it.unimi.dsi.fastutil.objects.Object2DoubleMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Economy engine: balances, item sales and shop buying.
 * All money internally is long mills (1/1000 of a currency unit).
 */
public final class Economy {

    /**
     * format divides by 1000.0 directly rather than using this constant, so the two must change
     * together.
     */
    public static final long MILLS = 1000L;

    private Economy() {}

    /** Data store: overworld SavedData. */
    public static EconomyData data(MinecraftServer server) {
        // computeIfAbsent creates an empty store the first time and returns that same instance
        // afterwards, so all methods share one store.
        return server.overworld().getDataStorage()
                .computeIfAbsent(EconomyData.FACTORY, EconomyData.NAME);
    }

    /**
     * Rounds to the nearest mill, so 0.0004 units becomes 0 mills.
     */
    public static long toMills(double amount) { return Math.round(amount * MILLS); }

    public static String format(long mills) {
        String sym = LBMConfig.SPEC.isLoaded() ? LBMConfig.CURRENCY_SYMBOL.get() : "$";
        // Two decimals with grouping in Locale.ROOT, so 1234567 mills prints as "$1,234.57" with
        // the fallback symbol; "$" is used until the config is loaded.
        return sym + String.format(Locale.ROOT, "%,.2f", mills / 1000.0);
    }

    // ---- balances ----------------------------------------------------------

    public static long balance(MinecraftServer server, UUID id) {
        return data(server).balances.getOrDefault(id, 0L);
    }

    public static long lifetimeEarnings(MinecraftServer server, UUID id) {
        return data(server).lifetime.getOrDefault(id, 0L);
    }

    public static void deposit(MinecraftServer server, UUID id, long mills, boolean countsAsEarning) {
        // Zero and negative amounts are ignored, so deposit can never lower a balance.
        if (mills <= 0) return;
        EconomyData d = data(server);
        d.balances.merge(id, mills, Long::sum);
        // Only deposits flagged as earnings raise lifetime, which is the value unlock tiers
        // compare against.
        if (countsAsEarning) d.lifetime.merge(id, mills, Long::sum);
        d.setDirty();
        sync(server, id);
    }

    public static boolean withdraw(MinecraftServer server, UUID id, long mills) {
        EconomyData d = data(server);
        long bal = d.balances.getOrDefault(id, 0L);
        // Negative amounts and overdrafts fail with nothing changed; a balance equal to the amount
        // is withdrawn down to zero.
        if (mills < 0 || bal < mills) return false;
        d.balances.put(id, bal - mills);
        d.setDirty();
        sync(server, id);
        return true;
    }

    public static void set(MinecraftServer server, UUID id, long mills) {
        EconomyData d = data(server);
        // A negative target becomes zero; lifetime earnings are not touched.
        d.balances.put(id, Math.max(0, mills));
        d.setDirty();
        sync(server, id);
    }

    public static void sync(MinecraftServer server, UUID id) {
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        // Offline players are skipped; the symbol here is read from the config without the loaded
        // check that format makes.
        if (p != null) ModNetwork.send(p, new BalanceSyncPayload(
                balance(server, id), lifetimeEarnings(server, id), LBMConfig.CURRENCY_SYMBOL.get()));
    }

    // ---- item sales --------------------------------------------------------

    private static boolean dynamic() {
        return LBMConfig.PRICE_MODE.get() == LBMConfig.PriceMode.DYNAMIC;
    }

    private static String satKey(Item item, UUID seller) {
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        // In a shared market all sellers push one saturation per item; otherwise each seller has a
        // separate key of the form "uuid|itemid".
        return LBMConfig.SHARED_MARKET.get() ? id : seller + "|" + id;
    }

    /** Price factor for the next unit sold at a given saturation. */
    private static double factor(double saturation) {
        double scale = LBMConfig.SATURATION_SCALE.get();
        // The factor is 1/(1+saturation/scale), floored at the configured minimum, so scale 64 at
        // saturation 64 gives 0.5.
        return Math.max(LBMConfig.MIN_PRICE_FACTOR.get(), 1.0 / (1.0 + saturation / scale));
    }

    /** Sell price per item, scaled by the configured sell multiplier. */
    public static double baseSellPrice(Item item) {
        return PriceRegistry.INSTANCE.baseSellPrice(item) * LBMConfig.SELL_PRICE_MULTIPLIER.get();
    }

    public static boolean canSell(ItemStack stack) {
        return !stack.isEmpty() && baseSellPrice(stack.getItem()) > 0;
    }

    public static double currentUnitPrice(MinecraftServer server, Item item, UUID seller) {
        double base = baseSellPrice(item);
        // Items with no positive base price, and fixed-price mode, return the base unchanged.
        if (base <= 0 || !dynamic()) return base;
        return base * factor(data(server).saturation.getDouble(satKey(item, seller)));
    }

    /** Quote for the whole stack without committing anything. */
    public static long quote(MinecraftServer server, ItemStack stack, UUID seller) {
        // Rounds once on the summed double, not once per unit.
        return Math.round(total(server, stack, seller) * MILLS);
    }

    private static double total(MinecraftServer server, ItemStack stack, UUID seller) {
        double base = baseSellPrice(stack.getItem());
        if (base <= 0) return 0;
        if (!dynamic()) return base * stack.getCount();
        double sat = data(server).saturation.getDouble(satKey(stack.getItem(), seller));
        double sum = 0;
        // Each unit is priced at the saturation left by the units before it, so base 2.0, scale
        // 64, saturation 0 and two items give 2.0 + 2.0*64/65, about 3.97, before the minimum
        // floor.
        for (int i = 0; i < stack.getCount(); i++) sum += base * factor(sat + i); // each unit raises saturation
        return sum;
    }

    /** Sell: deposits into the seller's balance and raises saturation. */
    public static long sell(MinecraftServer server, UUID seller, ItemStack stack) {
        long mills = quote(server, stack, seller);
        // Returns 0 only when the item has no positive base price; a sellable stack whose quote
        // rounds to 0 still raises saturation, and deposit then ignores the zero amount.
        if (mills <= 0 && baseSellPrice(stack.getItem()) <= 0) return 0;
        if (dynamic()) {
            EconomyData d = data(server);
            // Adds the stack's count to the key's saturation, starting from 0 for a new key.
            d.saturation.addTo(satKey(stack.getItem(), seller), stack.getCount());
            d.setDirty();
        }
        deposit(server, seller, mills, true);
        return mills;
    }

    /** Decays saturation by the configured per-minute percentage; entries below 0.5 are dropped. */
    public static void recoverMarket(MinecraftServer server) {
        if (!dynamic()) return;
        EconomyData d = data(server);
        if (d.saturation.isEmpty()) return;
        // At 10 percent, each value keeps 0.9 of itself, so 10 becomes 9; values below 0.5 are
        // removed instead of lingering as near-zero entries.
        double keep = 1.0 - LBMConfig.RECOVERY_PERCENT_PER_MINUTE.get() / 100.0;
        ObjectIterator<Object2DoubleMap.Entry<String>> it = d.saturation.object2DoubleEntrySet().iterator();
        while (it.hasNext()) {
            Object2DoubleMap.Entry<String> e = it.next();
            double v = e.getDoubleValue() * keep;
            if (v < 0.5) it.remove(); else e.setValue(v);
        }
        d.setDirty();
    }

    public static void resetMarket(MinecraftServer server) {
        EconomyData d = data(server);
        // Clears saturation in either price mode and leaves balances and lifetime earnings as they
        // are.
        d.saturation.clear();
        d.setDirty();
    }

    // ---- shop buying -------------------------------------------------------

    /** Buy price in mills for one shop item. */
    public static long buyPrice(PriceRegistry.BuyEntry e) {
        // Price of one purchase unit of e.count() items, with the buy multiplier applied before
        // rounding to mills.
        return toMills(e.price() * LBMConfig.BUY_PRICE_MULTIPLIER.get());
    }

    public static boolean isUnlocked(MinecraftServer server, UUID id, PriceRegistry.BuyEntry e) {
        // With tiers off every entry is unlocked; otherwise lifetime earnings must reach the
        // entry's unlock amount in mills.
        return !LBMConfig.UNLOCK_TIERS.get() || lifetimeEarnings(server, id) >= toMills(e.unlock());
    }

    public enum BuyResult { OK, UNKNOWN, LOCKED, NO_MONEY }

    public static BuyResult buy(ServerPlayer player, Item item, int quantity) {
        MinecraftServer server = player.server;
        Optional<PriceRegistry.BuyEntry> found = PriceRegistry.INSTANCE.shopEntry(item);
        if (found.isEmpty()) return BuyResult.UNKNOWN;
        PriceRegistry.BuyEntry e = found.get();
        if (!isUnlocked(server, player.getUUID(), e)) return BuyResult.LOCKED;
        // Clamped to 1..64 purchase units, so 0 or a negative number buys one and 100 buys 64.
        quantity = Math.max(1, Math.min(64, quantity));
        // The whole cost is taken in one withdraw before any item is given, so a failed payment
        // hands out nothing.
        long cost = buyPrice(e) * quantity;
        if (!withdraw(server, player.getUUID(), cost)) return BuyResult.NO_MONEY;

        // Each unit yields e.count() items, split by the item's default max stack size, so 100
        // items of a 64-stack item come as 64 then 36.
        int total = e.count() * quantity;
        while (total > 0) {
            int n = Math.min(total, item.getDefaultMaxStackSize());
            ItemStack stack = new ItemStack(item, n);
            // When add reports failure, the stack, now holding what was not inserted, is dropped
            // at the player.
            if (!player.getInventory().add(stack)) player.drop(stack, false);
            total -= n;
        }
        return BuyResult.OK;
    }
}
