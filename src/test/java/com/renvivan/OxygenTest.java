package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvivan.item.OxygenTankItem;
import com.renvivan.oxygen.OxygenStorageTankBlockEntity;
import com.renvivan.registry.ModGameRules;
import com.renvivan.registry.ModItems;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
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

    static int amount(ItemStack tank) { return OxygenTankItem.contents(tank).amount(); }

    @Test
    void storageTankFillsTheTankUsedOnIt() {
        ServerPlayer una = Play.join(host, "Una");
        BlockPos pos = new BlockPos(1, -60, 1);
        Play.place(una, pos, ModItems.OXYGEN_STORAGE_TANK.get());
        OxygenStorageTankBlockEntity store = (OxygenStorageTankBlockEntity) host.overworld().getBlockEntity(pos);
        store.fill(1000); // what a generator beside it delivers
        assertEquals(1, host.overworld().getBlockState(pos).getAnalogOutputSignal(host.overworld(), pos));
        Play.chat(una);
        ItemStack tank = new ItemStack(ModItems.OXYGEN_TANK.get());
        Play.use(una, pos, tank);
        assertEquals(1000, amount(tank));
        assertEquals(0, store.oxygen());
        assertTrue(Play.chat(una).startsWith("Tank filled"));
        Play.use(una, pos, tank);
        assertEquals(1000, amount(tank));
        assertTrue(Play.chat(una).startsWith("No oxygen to spare"));
        Play.use(una, pos, ItemStack.EMPTY);
        assertEquals("Oxygen Storage Tank\nOxygen: 0 / 50000", Play.chat(una));
    }

    @Test
    void aWornTankKeepsThePlayerBreathingOutside() {
        ServerPlayer vic = Play.join(host, "Vic");
        vic.getInventory().clearContent();
        ItemStack tank = new ItemStack(ModItems.OXYGEN_TANK.get());
        OxygenTankItem.fill(tank, 100);
        vic.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.OXYGEN_MASK.get()));
        vic.setItemSlot(EquipmentSlot.CHEST, tank);
        host.overworld().getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(true, host.server());
        try {
            host.tick(100);
            assertEquals(vic.getMaxAirSupply(), vic.getAirSupply());
            assertEquals(95, amount(tank), 1);
            Play.chat(vic);
            vic.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY); // a tank without the mask gives nothing
            host.tick(60);
            assertTrue(vic.getAirSupply() < vic.getMaxAirSupply() - 60);
            assertTrue(Play.chat(vic).contains("No air!"));
        } finally {
            host.overworld().getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(false, host.server());
        }
    }
}
