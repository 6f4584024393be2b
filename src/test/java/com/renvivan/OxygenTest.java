/*
 * Runs the oxygen features on one shared host. The checks cover filling tank items at the storage
 * tank, breathing from a worn tank and mask, glass rooms that a vent pressurises from a generator,
 * comparator readings, and a tank's bar and tooltip. OXYGEN_MODE is off in a new world, so
 * withOxygen turns it on around each breathing check. room builds the sealed box the room tests
 * start from, and each test varies it: removing the generator, adding a second vent or cutting in
 * a door.
 */
package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvivan.item.OxygenTankItem;
import com.renvivan.oxygen.BiomassSiloBlockEntity;
import com.renvivan.oxygen.OxygenGeneratorBlockEntity;
import com.renvivan.oxygen.OxygenManager;
import com.renvivan.oxygen.OxygenStorageTankBlockEntity;
import com.renvivan.registry.ModBlocks;
import com.renvivan.registry.ModGameRules;
import com.renvivan.registry.ModItems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Filling a tank at the storage tank block, and breathing from a worn tank outside sealed rooms. */
class OxygenTest {
    @TempDir static Path world;
    static Host host;

    @BeforeAll static void start() { host = Host.start(world, false); }
    @AfterAll static void stop() { host.stop(); }

    /**
     * Reads how much oxygen a tank item's stored contents hold.
     */
    static int amount(ItemStack tank) { return OxygenTankItem.contents(tank).amount(); }

    /** Runs the body with the oxygen game rule on, and switches it off again afterwards. */
    static void withOxygen(Runnable body) {
        GameRules.BooleanValue rule = host.overworld().getGameRules().getRule(ModGameRules.OXYGEN_MODE);
        rule.set(true, host.server());
        try {
            body.run();
        } finally {
            rule.set(false, host.server());
        }
    }

    @Test
    void storageTankFillsTheTankUsedOnIt() {
        ServerPlayer una = Play.join(host, "Una");
        BlockPos pos = new BlockPos(1, -60, 1);
        Play.place(una, pos, ModItems.OXYGEN_STORAGE_TANK.get());
        OxygenStorageTankBlockEntity store = (OxygenStorageTankBlockEntity) host.overworld().getBlockEntity(pos);
        // a generator beside it pushes what it holds above half its 20000
        Play.place(una, pos.east(), ModItems.OXYGEN_GENERATOR.get());
        OxygenGeneratorBlockEntity gen = (OxygenGeneratorBlockEntity) host.overworld().getBlockEntity(pos.east());
        // 11000 is 1000 above half of 20000, so after 20 ticks the generator keeps 10000 and the
        // storage tank holds 1000.
        gen.fill(11_000);
        host.tick(20);
        assertEquals(10_000, gen.oxygen());
        assertEquals(1000, store.oxygen());
        // A comparator reads 1 at 1000 out of the tank's 50000.
        assertEquals(1, host.overworld().getBlockState(pos).getAnalogOutputSignal(host.overworld(), pos));
        // Drains the chat sent so far, so the next read holds only the reply to the fill.
        Play.chat(una);
        ItemStack tank = new ItemStack(ModItems.OXYGEN_TANK.get());
        Play.use(una, pos, tank);
        assertEquals(1000, amount(tank));
        assertEquals(0, store.oxygen());
        assertTrue(Play.chat(una).startsWith("Tank filled"));
        // The store is now empty, so a second use leaves the tank at 1000 and only replies.
        Play.use(una, pos, tank);
        assertEquals(1000, amount(tank));
        assertTrue(Play.chat(una).startsWith("No oxygen to spare"));
        // 60000 is capped at the 50000 capacity, as the status line below shows.
        store.fill(60_000); // more than it holds
        Play.use(una, pos, ItemStack.EMPTY);
        assertEquals("Oxygen Storage Tank\nOxygen: 50000 / 50000", Play.chat(una));
    }

    @Test
    void aWornTankKeepsThePlayerBreathingOutside() {
        ServerPlayer vic = Play.join(host, "Vic");
        vic.getInventory().clearContent();
        ItemStack tank = new ItemStack(ModItems.OXYGEN_TANK.get());
        OxygenTankItem.fill(tank, 100);
        vic.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.OXYGEN_MASK.get()));
        vic.setItemSlot(EquipmentSlot.CHEST, tank);
        withOxygen(() -> {
            host.tick(100);
            assertEquals(vic.getMaxAirSupply(), vic.getAirSupply());
            // The delta overload lets 94 to 96 pass: about 5 units used over the 100 ticks.
            assertEquals(95, amount(tank), 1);
            // Drains earlier messages so the check below sees only what came after the mask was
            // removed.
            Play.chat(vic);
            vic.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY); // a tank without the mask gives nothing
            host.tick(60);
            // Without the mask the air supply drops by more than 60 in 60 ticks.
            assertTrue(vic.getAirSupply() < vic.getMaxAirSupply() - 60);
            assertTrue(Play.chat(vic).contains("No air!"));
        });
    }

    /** A sealed glass box from o to o+4 with a vent and a filled generator inside. */
    static void room(ServerLevel level, BlockPos o) {
        // betweenClosed walks all 125 cells of the 5×5×5 cube and reuses one mutable position, so
        // p is only passed on and never kept.
        for (BlockPos p : BlockPos.betweenClosed(o, o.offset(4, 4, 4))) {
            // A cell is shell when any of its coordinates lies on either face. That leaves 3×3×3 =
            // 27 air cells inside.
            boolean shell = p.getX() == o.getX() || p.getX() == o.getX() + 4 || p.getY() == o.getY() || p.getY() == o.getY() + 4
                    || p.getZ() == o.getZ() || p.getZ() == o.getZ() + 4;
            level.setBlockAndUpdate(p, shell ? Blocks.GLASS.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
        // Vent and generator both stand on the inner floor, at offsets (2,1,2) and (1,1,1).
        level.setBlockAndUpdate(o.offset(2, 1, 2), ModBlocks.OXYGEN_VENT.get().defaultBlockState());
        level.setBlockAndUpdate(o.offset(1, 1, 1), ModBlocks.OXYGEN_GENERATOR.get().defaultBlockState());
        ((OxygenGeneratorBlockEntity) level.getBlockEntity(o.offset(1, 1, 1))).fill(10_000);
    }

    @Test
    void aPlayerBreathesInAPressurisedRoom() {
        ServerPlayer wyn = Play.join(host, "Wyn");
        BlockPos o = new BlockPos(-20, -60, 20);
        room(host.overworld(), o);
        // Stands the player inside, in the interior corner at offset (3,1,3).
        wyn.setPos(o.getX() + 3.5, o.getY() + 1, o.getZ() + 3.5);
        withOxygen(() -> {
            host.tick(100);
            assertEquals(wyn.getMaxAirSupply(), wyn.getAirSupply());
        });
    }

    @Test
    void aVentWithNoSupplyNeverPressurisesItsRoom() {
        ServerLevel level = host.overworld();
        BlockPos o = new BlockPos(-40, -60, 40), cell = o.offset(3, 2, 3);
        room(level, o);
        level.setBlockAndUpdate(o.offset(1, 1, 1), Blocks.AIR.defaultBlockState()); // no generator, so 27 cells owe 0.27 a second
        withOxygen(() -> {
            // Checked every tick, so even a one-tick pressurisation over the 100 ticks would fail.
            for (int t = 0; t < 100; t++) {
                host.tick(1);
                assertFalse(OxygenManager.isPressurized(level, cell), "tick " + t);
            }
        });
    }

    @Test
    void aVentPlacedAsTheNewLeaderKeepsTheRoomBreathable() {
        ServerLevel level = host.overworld();
        ServerPlayer xan = Play.join(host, "Xan");
        BlockPos o = new BlockPos(40, -60, 40), cell = o.offset(3, 2, 3);
        room(level, o);
        xan.setPos(o.getX() + 3.5, o.getY() + 1, o.getZ() + 3.5);
        withOxygen(() -> {
            host.tick(60);
            assertTrue(OxygenManager.isPressurized(level, cell));
            Play.place(xan, o.offset(1, 1, 3), ModItems.OXYGEN_VENT.get()); // a lower position than the first vent, so it leads
            // Checked on each of the 60 ticks after the new vent is placed, so any gap while the
            // second vent takes over would fail.
            for (int t = 0; t < 60; t++) {
                host.tick(1);
                assertTrue(OxygenManager.isPressurized(level, cell), "tick " + t);
            }
        });
    }

    @Test
    void aPlacedDoorSealsTheRoomClosedAndLeaksOpen() {
        ServerLevel level = host.overworld();
        ServerPlayer yan = Play.join(host, "Yan"); // looking south, so the closed panel spans the south wall
        BlockPos o = new BlockPos(-40, -60, -40), cell = o.offset(2, 2, 2), door = o.offset(2, 1, 4);
        room(level, o);
        // Cuts a two-high gap in the south wall where the door goes.
        level.setBlockAndUpdate(door, Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(door.above(), Blocks.AIR.defaultBlockState());
        // Play.place clicks the top of the floor glass below the gap.
        Play.place(yan, door, Items.OAK_DOOR);
        withOxygen(() -> {
            host.tick(60);
            assertTrue(OxygenManager.isPressurized(level, cell));
            Play.use(yan, door, ItemStack.EMPTY);
            assertTrue(level.getBlockState(door.above()).getValue(DoorBlock.OPEN));
            // Two ticks after the door opens the room already reads as unpressurised.
            host.tick(2);
            assertFalse(OxygenManager.isPressurized(level, cell));
            yan.setShiftKeyDown(true); // a sneaking click uses the held picker, not the door
            Play.use(yan, door.above(), new ItemStack(ModItems.PICKER.get())); // the upper half is recorded as hers too
            // Picking the upper half removed both halves and gave back one door.
            assertTrue(level.getBlockState(door).isAir());
            assertEquals(1, Play.count(yan, Items.OAK_DOOR));
        });
    }

    @Test
    void comparatorsReadTheVentGeneratorAndSilo() {
        ServerLevel level = host.overworld();
        BlockPos o = new BlockPos(20, -60, 20), vent = o.offset(2, 1, 2), gen = o.offset(1, 1, 1), silo = o.offset(8, 0, 0);
        room(level, o);
        level.setBlockAndUpdate(silo, ModBlocks.BIOMASS_SILO.get().defaultBlockState());
        // Four full stacks of saplings go into the silo; the generator beside it draws from them.
        for (int i = 0; i < 4; i++) ((BiomassSiloBlockEntity) level.getBlockEntity(silo)).items().insertItem(i, new ItemStack(Items.OAK_SAPLING, 64), false);
        level.setBlockAndUpdate(silo.east(), ModBlocks.OXYGEN_GENERATOR.get().defaultBlockState()); // fed from the silo
        host.tick(60);
        // The room from room() is pressurised after 60 ticks, which the vent reports as 15.
        assertEquals(15, level.getBlockState(vent).getAnalogOutputSignal(level, vent), "a pressurised room reads full");
        assertTrue(level.getBlockState(gen).getAnalogOutputSignal(level, gen) > 0);
        assertTrue(level.getBlockState(silo).getAnalogOutputSignal(level, silo) > 0);
        assertTrue(((BiomassSiloBlockEntity) level.getBlockEntity(silo)).items().getStackInSlot(0).getCount() < 64, "moved, not copied");
    }

    @Test
    void aTankShowsItsAirAsABarAndATooltip() {
        ItemStack tank = new ItemStack(ModItems.OXYGEN_TANK.get());
        OxygenTankItem.fill(tank, 600);
        assertTrue(tank.getItem().isBarVisible(tank));
        // 600 is half of the tank, and half of the 13-pixel bar, 6.5, comes out as 7.
        assertEquals(7, tank.getItem().getBarWidth(tank), "half of the 13-pixel bar");
        List<Component> lines = new ArrayList<>();
        tank.getItem().appendHoverText(tank, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        assertTrue(lines.get(0).getString().contains("10:00") && lines.get(0).getString().contains("20:00"), lines.get(0).getString());
    }
}

