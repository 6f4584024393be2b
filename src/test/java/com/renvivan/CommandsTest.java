/*
 * Drives the /lbm player and admin commands and the mod's game rules through one shared Host,
 * checking each reply and the balances it leaves behind. Balances are whole thousandths of a
 * dollar, so $25.00 is 25_000. All tests share one server and world, so each test uses fresh
 * player names to start from the default balance. Any game rule a test flips is set back before
 * the test ends.
 */
package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvivan.economy.Economy;
import com.renvivan.registry.ModGameRules;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** The /lbm commands typed by players and by the console. */
class CommandsTest {
    /**
     * One world folder and one running Host serve every test in the class; the Host starts once
     * before the tests and stops after them.
     */
    @TempDir static Path world;
    static Host host;

    @BeforeAll static void start() { host = Host.start(world, false); }
    @AfterAll static void stop() { host.stop(); }

    /**
     * Reads the stored balance in thousandths of a dollar straight from Economy, not from a
     * command reply.
     */
    static long balance(ServerPlayer p) { return Economy.balance(host.server(), p.getUUID()); }

    @Test
    void balanceAndPayBetweenPlayers() {
        ServerPlayer ann = Play.join(host, "Ann"), bob = Play.join(host, "Bob");
        assertEquals("Ann has $25.00 (earned in total: $0.00)", Play.command(ann, 0, "lbm balance"));
        // 10.5 is read as $10.50 and moved whole: Ann has 25_000 - 10_500 = 14_500 and Bob has
        // 25_000 + 10_500 = 35_500.
        assertEquals("Sent $10.50 to Bob", Play.command(ann, 0, "lbm pay Bob 10.5"));
        assertEquals(14_500, balance(ann));
        assertEquals(35_500, balance(bob));
        // Reading Bob's chat empties what he has received so far, so the next read holds only the
        // new payment notice.
        Play.chat(bob);
        Play.command(ann, 0, "lbm pay Bob 3");
        assertTrue(Play.chat(bob).contains("You received $3.00 from Ann"));
        // refused: overdraft, below the 0.01 floor, and paying yourself change nothing
        assertEquals("Not enough money", Play.command(ann, 0, "lbm pay Bob 100"));
        // 0 fails argument parsing against the 0.01 minimum, so the reply is the parser's error,
        // not a mod message.
        assertTrue(Play.command(ann, 0, "lbm pay Bob 0").startsWith("Double must not be less than 0.01"));
        Play.command(ann, 0, "lbm pay Ann 1");
        // Only the $3.00 payment went through: Ann has 14_500 - 3_000 = 11_500 and Bob has 35_500
        // + 3_000 = 38_500.
        assertEquals(11_500, balance(ann));
        assertEquals(38_500, balance(bob));
        // the console has no wallet
        assertTrue(host.command("lbm balance").contains("player is required"));
    }

    @Test
    void priceQuotesTheHeldStack() {
        ServerPlayer cid = Play.join(host, "Cid");
        cid.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OAK_LOG, 2));
        String reply = Play.command(cid, 0, "lbm price");
        assertTrue(reply.contains("$1.00 each now (base $1.00); 2 of them sell for $2.00"), reply);
        cid.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIRT_PATH));
        assertEquals("This can't be sold", Play.command(cid, 0, "lbm price"));
    }

    @Test
    void adminSetAddTopAndResetMarket() {
        ServerPlayer dee = Play.join(host, "Dee"), eve = Play.join(host, "Eve");
        assertEquals("Dee has $900.00 (earned in total: $0.00)", host.command("lbm admin set Dee 900"));
        host.command("lbm admin add Eve 1000");
        host.command("lbm admin add Eve -50.25");
        // 25_000 + 1_000_000 - 50_250 = 974_750, so a negative add subtracts.
        assertEquals(974_750, balance(eve));
        // Eve and Dee hold far more than any player the other tests create, so they fill the top
        // two rows in any test order.
        String[] top = host.command("lbm top").split("\n");
        assertEquals("Richest players:", top[0]);
        assertEquals("1. Eve  $974.75", top[1]);
        assertEquals("2. Dee  $900.00", top[2]);
        // a sale saturates the market; resetmarket brings the base price back
        Economy.sell(host.server(), dee.getUUID(), new ItemStack(Items.COBBLESTONE, 64));
        assertTrue(Economy.currentUnitPrice(host.server(), Items.COBBLESTONE, dee.getUUID()) < 0.1);
        assertEquals("Market prices reset to base.", host.command("lbm admin resetmarket"));
        assertEquals(0.1, Economy.currentUnitPrice(host.server(), Items.COBBLESTONE, dee.getUUID()), 1e-9);
    }

    @Test
    void adminCommandsAreRefusedWithoutPermission() {
        ServerPlayer fay = Play.join(host, "Fay");
        Play.join(host, "Gus");
        // At level 0 the admin node is never offered, so the command fails to parse instead of
        // reporting a permission error, and Fay keeps the default 25_000.
        assertTrue(Play.command(fay, 0, "lbm admin set Fay 5000").startsWith("Unknown or incomplete command"));
        assertTrue(Play.command(fay, 0, "lbm balance Gus").startsWith("Unknown or incomplete command"));
        assertEquals(25_000, balance(fay));
        // Naming another player in lbm balance needs a higher level; the same command passes at
        // level 2.
        assertTrue(Play.command(fay, 2, "lbm balance Gus").startsWith("Gus has $25.00"));
    }

    @Test
    void gameruleSwitchesTheOxygenSystem() {
        // The rule starts false and is set back to false at the end, because the server is shared
        // with the other tests.
        assertEquals("Game rule lbmOxygenMode is false", host.command("gamerule lbmOxygenMode"));
        assertEquals("Game rule lbmOxygenMode is now true", host.command("gamerule lbmOxygenMode true"));
        assertTrue(ModGameRules.oxygenMode(host.overworld()));
        assertEquals("Invalid boolean 'on': expected true or false", host.command("gamerule lbmRealisticOxygen on"));
        // A level 0 player cannot run gamerule at all.
        assertTrue(Play.command(Play.join(host, "Hal"), 0, "gamerule lbmOxygenMode false").startsWith("Unknown or incomplete command"));
        assertEquals("Game rule lbmOxygenMode is now false", host.command("gamerule lbmOxygenMode false"));
        assertFalse(ModGameRules.oxygenMode(host.overworld()));
    }
}
