/*
 * Builds up player state in a world folder, stops the server, starts a new one on the same folder
 * and checks that each piece comes back. The pieces checked are a chunk loader and its forced
 * chunks, stored oxygen, machine tool and option, a trade offer, earnings, balance, placed-block
 * ownership, a game rule, a named cow, the inventory and a conveyor's load as seen by a late
 * client. The folder comes from the test's own @TempDir parameter.
 */
package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvivan.economy.Economy;
import com.renvivan.economy.TradeStallBlockEntity;
import com.renvivan.machine.ChunkLoaderBlockEntity;
import com.renvivan.machine.GlassConveyorBlockEntity;
import com.renvivan.machine.MachineBlockEntity;
import com.renvivan.machine.MachineMenu;
import com.renvivan.machine.SorterBlockEntity;
import com.renvivan.oxygen.OxygenStorageTankBlockEntity;
import com.renvivan.registry.ModGameRules;
import com.renvivan.registry.ModItems;
import com.renvivan.rules.PlacedBlocks;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ForcedChunksSavedData;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientRun;
import standin.Host;

/** A world stopped and started again in the same folder keeps what players built and own. */
class SavingTest {
    /**
     * Counts ticking chunks forced by blocks, read from the level's saved chunks data; when that
     * data was never created the count is 0.
     */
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
        // Opens the loader's menu with an empty hand; its button 0 is pressed next, and the checks
        // after the restart expect the loader running and owned by Wes.
        Play.use(wes, loader, ItemStack.EMPTY);
        ((MachineMenu) wes.containerMenu).clickMenuButton(wes, 0);
        Play.place(wes, tank, ModItems.OXYGEN_STORAGE_TANK.get());
        ((OxygenStorageTankBlockEntity) host.overworld().getBlockEntity(tank)).fill(700);
        Play.place(wes, dirt, Items.DIRT);
        BlockPos lumber = new BlockPos(4, -60, 0), stallPos = new BlockPos(-4, -60, 0), depot = new BlockPos(0, -60, -4);
        Play.place(wes, lumber, ModItems.LUMBER_MACHINE.get());
        Play.use(wes, lumber, new ItemStack(Items.IRON_AXE));
        MachineBlockEntity lumberBe = (MachineBlockEntity) host.overworld().getBlockEntity(lumber);
        // The option is toggled and its new value kept, so the check after the restart compares
        // against whatever value was saved.
        lumberBe.toggleOption(0);
        boolean option = lumberBe.option(0);
        Play.place(wes, stallPos, ModItems.TRADE_STALL.get());
        TradeStallBlockEntity stall = (TradeStallBlockEntity) host.overworld().getBlockEntity(stallPos);
        stall.templates().setItem(0, new ItemStack(Items.OAK_LOG));
        // Slot 0 gets the oak-log template with count 5 and price 2500, and all three are checked
        // after the restart.
        stall.setOffer(0, 5, 2500);
        Play.place(wes, depot, ModItems.MARKET_DEPOT.get());
        BlockPos sorter = new BlockPos(0, -60, -6);
        Play.place(wes, sorter, ModItems.SORTER.get());
        Play.use(wes, sorter, ItemStack.EMPTY);
        wes.containerMenu.clickMenuButton(wes, 0); // biomass counts as a match
        Play.use(wes, depot, new ItemStack(Items.OAK_LOG, 10));
        BlockPos glass = new BlockPos(-6, -60, -6); // nothing around it takes the load
        Play.place(wes, glass, ModItems.GLASS_CONVEYOR.get());
        ((GlassConveyorBlockEntity) host.overworld().getBlockEntity(glass)).buffer().insertItem(0, new ItemStack(Items.OAK_LOG), false);
        // Earnings must be positive so the comparison after the restart cannot pass on a default
        // zero.
        long earned = Economy.lifetimeEarnings(host.server(), id);
        assertTrue(earned > 0);
        Cow cow = EntityType.COW.create(host.overworld());
        cow.setPos(6.5, -60, 6.5);
        host.overworld().addFreshEntity(cow);
        Play.nameTag(wes, cow, "Daisy");
        // The command sets 123, and the checks after the restart read a balance of 123_000 both
        // before and after Wes rejoins.
        host.command("lbm admin set Wes 123");
        // The inventory is replaced by 3 diamonds so the reloaded inventory is recognisable and a
        // second starter kit would show up as a lumber machine.
        wes.getInventory().clearContent();
        wes.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        host.server().getGameRules().getRule(ModGameRules.REALISTIC_OXYGEN).set(true, host.server());
        // Ticked before counting; the count must be above 0 so the comparison after the restart
        // means something.
        host.tick(5);
        int chunks = forced(host.overworld());
        assertTrue(chunks > 0);
        // Stopping writes the world to the folder that the next start reads.
        host.stop();

        // A new server on the same folder; host is reassigned so the finally block stops this one.
        host = Host.start(world, false);
        try {
            ServerLevel level = host.overworld();
            MachineBlockEntity be = (MachineBlockEntity) level.getBlockEntity(loader);
            assertTrue(be.isRunning());
            assertEquals(id, be.getOwner());
            assertEquals(chunks, forced(level));
            assertEquals(1, ChunkLoaderBlockEntity.ChunkLoaderData.get(host.server()).countFor(id));
            assertEquals(700, ((OxygenStorageTankBlockEntity) level.getBlockEntity(tank)).oxygen());
            MachineBlockEntity lumberAfter = (MachineBlockEntity) level.getBlockEntity(lumber);
            assertTrue(lumberAfter.toolStack().is(Items.IRON_AXE));
            assertEquals(option, lumberAfter.option(0));
            assertTrue(((SorterBlockEntity) level.getBlockEntity(sorter)).matchBiomass());
            TradeStallBlockEntity.Offer offer = ((TradeStallBlockEntity) level.getBlockEntity(stallPos)).offer(0);
            assertTrue(offer.template().is(Items.OAK_LOG) && offer.count() == 5 && offer.price() == 2500, offer.toString());
            assertEquals(earned, Economy.lifetimeEarnings(host.server(), id));
            assertTrue(PlacedBlocks.isPlayerPlaced(level, dirt));
            assertEquals(id, PlacedBlocks.owner(level, dirt));
            // The block next to it is unmarked, so ownership is recorded per position.
            assertFalse(PlacedBlocks.isPlayerPlaced(level, dirt.east()));
            assertTrue(level.getGameRules().getBoolean(ModGameRules.REALISTIC_OXYGEN));
            assertEquals("Daisy", level.getEntitiesOfClass(Cow.class, new AABB(new BlockPos(6, -60, 6)).inflate(3)).get(0).getName().getString());
            assertEquals(123_000, Economy.balance(host.server(), id));
            wes = Play.join(host, "Wes");
            assertEquals(3, Play.count(wes, Items.DIAMOND));
            assertEquals(0, Play.count(wes, ModItems.LUMBER_MACHINE.get())); // no second kit
            assertEquals(123_000, Economy.balance(host.server(), id));
            // a player with a client joining later sees the reloaded load where the server has it, at the exit face
            host.tick(10);
            ClientRun late = ClientRun.attach(host);
            assertEquals(1f, ((GlassConveyorBlockEntity) late.level.getBlockEntity(glass)).renderProgress(0));
            late.leave();
        } finally {
            host.stop();
        }
    }
}
