/*
 * Checks the mod's server config file in the world folder. Startup writes it with every section
 * and commented defaults, edits take effect on a reload or on a restart, and cached values such as
 * biomass and block families are rebuilt. Play.edit writes a key into the file, while Play.config
 * writes a key and then reloads, which also applies the earlier edits. Each test restores the
 * values it changed, since all tests share the host and world.
 */
package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvivan.economy.Economy;
import com.renvivan.oxygen.Biomass;
import com.renvivan.rules.BlockFamilies;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** The server config file: written with defaults, edits applied on reload and on restart. */
class ConfigTest {
    @TempDir static Path world;
    static Host host;

    @BeforeAll static void start() { host = Host.start(world, false); }
    @AfterAll static void stop() { host.stop(); }

    @Test
    void fileIsWrittenWithDefaults() throws Exception {
        String text = Files.readString(world.resolve("serverconfig/renvivan-server.toml"));
        for (String section : new String[]{"rules", "crafting", "starter_kit", "economy", "machines", "chunk_loaders", "oxygen", "oxygen.realistic"})
            assertTrue(text.contains("[" + section + "]"), section);
        assertTrue(text.contains("startingBalance = 25.0"));
        assertTrue(text.contains("#Players cannot break blocks by hand."));
        // These read defaults: 1500 thousandths formats as $1.50, saplings give 60 biomass through
        // their tag, and the default family tag groups dirt with grass.
        assertEquals("$1.50", Economy.format(1500));
        assertEquals(60, Biomass.value(new ItemStack(Items.OAK_SAPLING)));
        assertTrue(BlockFamilies.same(Blocks.DIRT, Blocks.GRASS_BLOCK));
    }

    @Test
    void editsApplyOnReloadAndDropTheCaches() throws Exception {
        assertEquals(2, Biomass.value(new ItemStack(Items.STICK)));
        Play.edit(world, "currencySymbol", "\"C$\"");
        Play.edit(world, "biomass", "[\"minecraft:stick=99\"]");
        // Only this call reloads, and it also applies the two edits above.
        Play.config(host, world, "blockFamilyTags", "[]");
        try {
            assertEquals("C$1.50", Economy.format(1500));
            assertEquals(99, Biomass.value(new ItemStack(Items.STICK)));
            // The new biomass list names only the stick, so saplings fall to 0; the old tag entry
            // is not kept.
            assertEquals(0, Biomass.value(new ItemStack(Items.OAK_SAPLING)));
            assertFalse(BlockFamilies.same(Blocks.DIRT, Blocks.GRASS_BLOCK));
        } finally {
            // Restores the defaults; the last call reloads so later tests see them.
            Play.edit(world, "currencySymbol", "\"$\"");
            Play.edit(world, "biomass", "[\"#minecraft:saplings=60\", \"minecraft:stick=2\"]");
            Play.config(host, world, "blockFamilyTags", "[\"renvivan:families/dirt\"]");
        }
        assertEquals(2, Biomass.value(new ItemStack(Items.STICK)));
        assertTrue(BlockFamilies.same(Blocks.DIRT, Blocks.GRASS_BLOCK));
    }

    @Test
    void editsWhileStoppedApplyOnRestart() throws Exception {
        // The host is stopped before the file is edited, so the new values are read only when the
        // next host starts.
        host.stop();
        Play.edit(world, "startingBalance", "40.0");
        Play.edit(world, "allowPlayerPayments", "false");
        // Reassigns the shared field so the after-all hook stops this new host.
        host = Host.start(world, false);
        try {
            ServerPlayer zed = Play.join(host, "Zed");
            Play.join(host, "Yan");
            // 40.0 dollars becomes 40_000 thousandths for a newly joined player.
            assertEquals(40_000, Economy.balance(host.server(), zed.getUUID()));
            assertEquals("Payments between players are turned off", Play.command(zed, 0, "lbm pay Yan 1"));
        } finally {
            // startingBalance is only written here; the reload in the next call applies it
            // together with allowPlayerPayments.
            Play.edit(world, "startingBalance", "25.0");
            Play.config(host, world, "allowPlayerPayments", "true");
        }
    }
}
