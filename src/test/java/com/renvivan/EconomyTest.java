/*
 * Checks how sell and buy prices are built from data files and config overrides, and how the shop
 * terminal, market depot and trade stall move money and items between players. Prices reach
 * PriceRegistry from data on reload, and config overrides then replace or remove entries. Each
 * test that changes prices restores the defaults in a finally block. In the trade stall test, the
 * owner stocks the stall and sets offers through its menu and payloads, and a customer's requests
 * then move goods and money in both directions.
 */
package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvivan.economy.Economy;
import com.renvivan.economy.PriceRegistry;
import com.renvivan.economy.TradeStallBlockEntity;
import com.renvivan.economy.TradeStallMenu;
import com.renvivan.network.BuyRequestPayload;
import com.renvivan.network.TradeOfferPayload;
import com.renvivan.network.TradeRequestPayload;
import com.renvivan.registry.ModItems;
import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.DataLoader;
import standin.Host;

/** Prices from data and config, the shop terminal, the market depot and their announcements, the trade stall. */
class EconomyTest {
    @TempDir static Path world;
    static Host host;

    @BeforeAll static void start() { host = Host.start(world, false); }
    @AfterAll static void stop() { host.stop(); }

    /**
     * Base sell price in dollars per item; 0 goes with canSell being false.
     */
    static double price(Item item) { return Economy.baseSellPrice(item); }
    static long balance(ServerPlayer p) { return Economy.balance(host.server(), p.getUUID()); }

    /**
     * Sends the request a client's shop screen would send, by registry id and number of units; it
     * takes effect only while a shop terminal is open.
     */
    static void buy(ServerPlayer p, Item item, int quantity) {
        Play.send(p, new BuyRequestPayload(BuiltInRegistries.ITEM.getKey(item), quantity));
    }

    @Test
    void pricesComeFromDataWithTags() {
        assertEquals(1.0, price(Items.OAK_LOG));
        assertEquals(0.2, price(Items.OAK_SAPLING), 1e-9); // through #minecraft:saplings
        assertEquals(0.0, price(Items.DIRT_PATH));
        assertFalse(Economy.canSell(new ItemStack(Items.DIRT_PATH)));
        var shop = PriceRegistry.INSTANCE.shopEntries();
        // The default data lists 29 buyable entries, at indexes 0 through 28.
        assertEquals(29, shop.size());
        assertEquals(ModItems.CONVEYOR.get(), shop.get(0).item()); // lowest unlock, then cheapest
        assertEquals(8, shop.get(0).count());
        assertEquals(ModItems.CHUNK_LOADER.get(), shop.get(28).item());
    }

    @Test
    void laterPriceFilesWinAndReplaceClearsEarlierOnes() {
        Map<String, String> files = new LinkedHashMap<>();
        // The map is filled in the order b, a, c, yet the results need a:first applied before the
        // replace in b:second clears it. So files are applied in the order of their ids, not the
        // order of this map.
        files.put("b:second", "{\"replace\": true, \"sell\": {\"minecraft:stone\": 3, \"#minecraft:cow_food\": 2, \"#minecraft:goat_food\": 3}, \"buy\": {\"minecraft:bread\": {\"price\": 2, \"count\": 4}}}");
        files.put("a:first", "{\"sell\": {\"minecraft:dirt\": 1, \"#minecraft:logs\": 2}, \"buy\": {\"renvivan:picker\": 5}}");
        files.put("c:third", "{\"sell\": {\"minecraft:stone\": 4, \"#minecraft:cow_food\": 5}, \"buy\": {\"minecraft:bread\": 0}}");
        // Serves the three JSON strings as resources and ignores the filter. Each id gains the
        // requested folder, so with folder x, a:first becomes a:x/first.json, and each open
        // returns a fresh reader.
        ResourceManager pack = (path, filter) -> {
            Map<ResourceLocation, ResourceManager.Resource> out = new LinkedHashMap<>();
            files.forEach((id, json) -> out.put(ResourceLocation.parse(id.replace(":", ":" + path + "/") + ".json"),
                    () -> new BufferedReader(new StringReader(json))));
            return out;
        };
        try {
            PriceRegistry.INSTANCE.reload(pack, ProfilerFiller.INACTIVE);
            // Dirt and the log tag came only from a:first, which the replace in b:second cleared,
            // so both fall to 0.
            assertEquals(0.0, price(Items.DIRT));
            assertEquals(0.0, price(Items.OAK_LOG));
            // c:third is applied last and overrides the stone price of 3 from b:second.
            assertEquals(4.0, price(Items.STONE));
            assertEquals(5.0, price(Items.WHEAT)); // a re-priced tag beats an overlapping tag that an earlier file listed after it
            assertTrue(PriceRegistry.INSTANCE.shopEntries().isEmpty()); // picker replaced away, bread delisted by 0
        } finally {
            // Reloads the real data prices, even if an assertion failed, so later tests see the
            // defaults.
            DataLoader.load(host.server());
        }
        assertEquals(1.0, price(Items.OAK_LOG));
    }

    @Test
    void configOverridesReplacePricesTagsAndRemoveByZero() throws Exception {
        // Sell overrides take item=price or #tag=price, and a price of 0 takes the item off sale.
        Play.config(host, world, "sellPriceOverrides", "[\"minecraft:oak_log=3\", \"#minecraft:saplings=0.7\", \"minecraft:dirt=0\"]");
        // A buy override of 0 delists the item; price,unlock,count sets all three, so bread sells
        // 4 for 2.5 once 40 has been earned.
        Play.config(host, world, "buyPriceOverrides", "[\"renvivan:picker=0\", \"minecraft:bread=2.5,40,4\"]");
        try {
            assertEquals(3.0, price(Items.OAK_LOG));
            assertEquals(0.7, price(Items.OAK_SAPLING), 1e-9);
            assertEquals(0.0, price(Items.DIRT));
            assertTrue(PriceRegistry.INSTANCE.shopEntry(ModItems.PICKER.get()).isEmpty());
            var bread = PriceRegistry.INSTANCE.shopEntry(Items.BREAD).orElseThrow();
            assertEquals(2.5, bread.price());
            assertEquals(40.0, bread.unlock());
            assertEquals(4, bread.count());
        } finally {
            // Writes the sell list and then reloads with the buy list, so both defaults return
            // together.
            Play.edit(world, "sellPriceOverrides", "[]");
            Play.config(host, world, "buyPriceOverrides", "[]");
        }
        assertEquals(1.0, price(Items.OAK_LOG));
        assertTrue(PriceRegistry.INSTANCE.shopEntry(ModItems.PICKER.get()).isPresent());
    }

    @Test
    void shopTerminalSellsByUnlockTier() {
        ServerPlayer hal = Play.join(host, "Hal"), ida = Play.join(host, "Ida");
        BlockPos terminal = new BlockPos(2, -60, 0), depot = new BlockPos(-2, -60, 0);
        // Hal has no terminal open yet, so the request is ignored and his balance stays at 25_000.
        buy(hal, ModItems.PICKER.get(), 1); // no terminal opened yet: ignored
        assertEquals(25_000, balance(hal));
        Play.place(hal, terminal, ModItems.SHOP_TERMINAL.get());
        Play.place(hal, depot, ModItems.MARKET_DEPOT.get());
        Play.use(hal, terminal, ItemStack.EMPTY);
        // Empties Hal's inventory so the counts below come only from purchases.
        hal.getInventory().clearContent();
        Play.chat(ida);
        buy(hal, ModItems.PICKER.get(), 1);
        // The picker costs 10_000: 25_000 - 10_000 = 15_000, and Ida sees the shop announcement.
        assertEquals(15_000, balance(hal));
        assertEquals(1, Play.count(hal, ModItems.PICKER.get()));
        assertTrue(Play.chat(ida).contains("[Shop] Hal bought 1x"));
        buy(hal, ModItems.CONVEYOR.get(), 2); // 2 units of 8
        assertEquals(16, Play.count(hal, ModItems.CONVEYOR.get()));
        // Two units of 8 cost 8_000 in all, leaving 15_000 - 8_000 = 7_000.
        assertEquals(7_000, balance(hal));
        buy(hal, ModItems.SHOP_TERMINAL.get(), 1);
        assertTrue(Play.chat(hal).contains("Not enough money"));
        // the sorter unlocks at 100 earned: locked until Hal sells enough at his depot
        Economy.deposit(host.server(), hal.getUUID(), 100_000, false);
        buy(hal, ModItems.SORTER.get(), 1);
        assertTrue(Play.chat(hal).contains("Locked"));
        assertEquals(107_000, balance(hal));
        // Sells three stacks of 64 logs by hand at the depot. The unit price can fall as the
        // market saturates, so the test checks only that at least 100_000 was earned.
        for (int i = 0; i < 3; i++) Play.use(hal, depot, new ItemStack(Items.OAK_LOG, 64));
        assertTrue(Economy.lifetimeEarnings(host.server(), hal.getUUID()) >= 100_000);
        // Reopens the terminal, because buy requests are ignored unless it is open.
        Play.use(hal, terminal, ItemStack.EMPTY);
        buy(hal, ModItems.SORTER.get(), 1);
        assertEquals(1, Play.count(hal, ModItems.SORTER.get()));
    }

    @Test
    void depotSellsByHandAndSummarisesAutomatedSales() {
        ServerPlayer jo = Play.join(host, "Jo");
        BlockPos depot = new BlockPos(0, -60, 4);
        Play.place(jo, depot, ModItems.MARKET_DEPOT.get());
        long before = balance(jo);
        Play.chat(jo);
        ItemStack logs = new ItemStack(Items.OAK_LOG, 10);
        // The quote is taken before the sale, and the credit must match it exactly.
        long quote = Economy.quote(host.server(), logs, jo.getUUID());
        Play.use(jo, depot, logs);
        // The held stack itself is emptied, not a copy.
        assertTrue(logs.isEmpty());
        assertEquals(before + quote, balance(jo));
        assertTrue(Play.chat(jo).contains("[Market] You sold 10x"));
        long sold = balance(jo);
        ItemStack iron = new ItemStack(Items.IRON_INGOT, 5); // has no price
        Play.use(jo, depot, iron);
        assertEquals(5, iron.getCount());
        assertEquals(sold, balance(jo));
        // a hopper or conveyor feeding the depot: one summary after the window
        var handler = host.overworld().getCapability(Capabilities.ItemHandler.BLOCK, depot, Direction.UP);
        assertTrue(handler.insertItem(0, new ItemStack(Items.COBBLESTONE, 20), false).isEmpty());
        handler.insertItem(0, new ItemStack(Items.STONE, 4), false);
        // After 100 ticks no summary has been sent yet. By 700 ticks one message covers both
        // inserts: 20 cobblestone and 4 stone.
        host.tick(100);
        assertEquals("", Play.chat(jo));
        host.tick(600);
        String summary = Play.chat(jo);
        assertTrue(summary.startsWith("[Market] Your depot sold 20x"), summary);
        assertTrue(summary.contains("4x"), summary);
    }

    @Test
    void tradeStallIsStockedByItsOwnerAndTradesWithCustomers() {
        ServerPlayer kai = Play.join(host, "Kai"), lee = Play.join(host, "Lee");
        BlockPos pos = new BlockPos(-3, -60, -3);
        Play.place(kai, pos, ModItems.TRADE_STALL.get());
        Play.use(kai, pos, ItemStack.EMPTY);
        TradeStallMenu own = (TradeStallMenu) kai.containerMenu;
        assertTrue(own.ownerMode());
        // Inventory slot 9 is the first slot after the hotbar; it appears as menu slot 33, which
        // the shift-click below moves into the stall's stock.
        kai.getInventory().setItem(9, new ItemStack(Items.OAK_LOG, 32));
        own.quickMoveStack(kai, 33); // shift-click into the stock
        own.setCarried(new ItemStack(Items.OAK_LOG));
        // Clicking slot 27 with a carried log sets offer 0's template; slot 28 does the same for
        // offer 1.
        own.clicked(27, 0, ClickType.PICKUP, kai); // the first offer's template
        own.setCarried(ItemStack.EMPTY);
        // Offer 0 trades 16 logs for 10_000 thousandths ($10.00); offer 1 below trades 8 wheat for
        // 1_000.
        Play.send(kai, new TradeOfferPayload(own.containerId, 0, 16, 10_000));
        own.setCarried(new ItemStack(Items.WHEAT));
        own.clicked(28, 0, ClickType.PICKUP, kai);
        own.setCarried(ItemStack.EMPTY);
        Play.send(kai, new TradeOfferPayload(own.containerId, 1, 8, 1_000));
        own.clickMenuButton(kai, 101); // offer 1 buys
        Play.use(lee, pos, ItemStack.EMPTY);
        TradeStallMenu shop = (TradeStallMenu) lee.containerMenu;
        assertFalse(shop.ownerMode());
        // The customer's edit is dropped, so offer 0 keeps its price.
        Play.send(lee, new TradeOfferPayload(shop.containerId, 0, 1, 1)); // customers cannot edit
        assertEquals(10_000, shop.offers[0].price());
        long kaiBefore = balance(kai);
        // Requests offer 0 once, sending the offer as Lee sees it. Lee gets 16 logs and pays
        // 10_000 (25_000 - 10_000 = 15_000), and Kai receives the 10_000.
        Play.send(lee, new TradeRequestPayload(shop.containerId, 0, 1, shop.offers[0]));
        assertEquals(16, Play.count(lee, Items.OAK_LOG));
        assertEquals(15_000, balance(lee));
        assertEquals(kaiBefore + 10_000, balance(kai));
        Play.chat(lee);
        // The stall held 32 logs: the first request took 16, this one takes the last 16, and the
        // next request finds the stock empty.
        Play.send(lee, new TradeRequestPayload(shop.containerId, 0, 1, shop.offers[0]));
        Play.send(lee, new TradeRequestPayload(shop.containerId, 0, 1, shop.offers[0]));
        assertTrue(Play.chat(lee).contains("Out of stock"));
        assertEquals(32, Play.count(lee, Items.OAK_LOG));
        // Lee sells wheat to the stall: Kai pays, the wheat goes into the stock
        lee.getInventory().add(new ItemStack(Items.WHEAT, 8));
        kaiBefore = balance(kai);
        // One trade against offer 1 hands over all 8 wheat, and Kai pays 1_000.
        Play.send(lee, new TradeRequestPayload(shop.containerId, 1, 1, shop.offers[1]));
        assertEquals(0, Play.count(lee, Items.WHEAT));
        assertEquals(kaiBefore - 1_000, balance(kai));
        // With the logs gone, the wheat lands in stock slot 0.
        assertTrue(((TradeStallBlockEntity) host.overworld().getBlockEntity(pos)).stock().getStackInSlot(0).is(Items.WHEAT));
    }
}
