package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvivan.economy.Economy;
import com.renvivan.machine.ChunkLoaderBlockEntity;
import com.renvivan.machine.MachineBlockEntity;
import com.renvivan.machine.MachineMenu;
import com.renvivan.oxygen.OxygenStorageTankBlockEntity;
import com.renvivan.registry.ModGameRules;
import com.renvivan.registry.ModItems;
import com.renvivan.rules.PlacedBlocks;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ForcedChunksSavedData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** A world stopped and started again in the same folder keeps what players built and own. */
class SavingTest {
    static int forced(ServerLevel level) {
        ForcedChunksSavedData data = level.getDataStorage().get(ForcedChunksSavedData.factory(), "chunks");
        return data == null ? 0 : data.getBlockForcedChunks().getTickingChunks().size();
    }

    @Test
    void stateSurvivesARestart(@TempDir Path world) {
        Host host = Host.start(world, false);
        ServerPlayer wes = Play.join(host, "Wes");
        UUID id = wes.getUUID();
        BlockPos loader = new BlockPos(0, -60, 3), tank = new BlockPos(2, -60, 0), dirt = new BlockPos(-2, -60, 0);
        Play.place(wes, loader, ModItems.CHUNK_LOADER.get());
        Play.use(wes, loader, ItemStack.EMPTY);
        ((MachineMenu) wes.containerMenu).clickMenuButton(wes, 0);
        Play.place(wes, tank, ModItems.OXYGEN_STORAGE_TANK.get());
        ((OxygenStorageTankBlockEntity) host.overworld().getBlockEntity(tank)).fill(700);
        Play.place(wes, dirt, Items.DIRT);
        host.command("lbm admin set Wes 123");
        wes.getInventory().clearContent();
        wes.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        host.server().getGameRules().getRule(ModGameRules.REALISTIC_OXYGEN).set(true, host.server());
        host.tick(5);
        int chunks = forced(host.overworld());
        assertTrue(chunks > 0);
        host.stop();

        host = Host.start(world, false);
        try {
            ServerLevel level = host.overworld();
            MachineBlockEntity be = (MachineBlockEntity) level.getBlockEntity(loader);
            assertTrue(be.isRunning());
            assertEquals(id, be.getOwner());
            assertEquals(chunks, forced(level));
            assertEquals(1, ChunkLoaderBlockEntity.ChunkLoaderData.get(host.server()).countFor(id));
            assertEquals(700, ((OxygenStorageTankBlockEntity) level.getBlockEntity(tank)).oxygen());
            assertTrue(PlacedBlocks.isPlayerPlaced(level, dirt));
            assertEquals(id, PlacedBlocks.owner(level, dirt));
            assertFalse(PlacedBlocks.isPlayerPlaced(level, dirt.east()));
            assertTrue(level.getGameRules().getBoolean(ModGameRules.REALISTIC_OXYGEN));
            assertEquals(123_000, Economy.balance(host.server(), id));
            wes = Play.join(host, "Wes");
            assertEquals(3, Play.count(wes, Items.DIAMOND));
            assertEquals(0, Play.count(wes, ModItems.LUMBER_MACHINE.get())); // no second kit
            assertEquals(123_000, Economy.balance(host.server(), id));
        } finally {
            host.stop();
        }
    }
}
