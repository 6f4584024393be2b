/*
 * Runs one shared host and client across all the tests: the world folder, host and client are
 * static and started once, so the player, its inventory and the blocks placed along z = 0 at
 * distinct x from 2 to 24 carry over from test to test. Each test places and opens blocks through
 * open, drives widgets, slots and keys on the client, advances the server with host.tick, then
 * asserts against a block entity, the server's economy or the client's state. shot saves a frame
 * after each step. Oxygen mode is turned on inside the tests that need it and off again before
 * they end.
 */
package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.renvivan.client.*;
import com.renvivan.economy.Economy;
import com.renvivan.economy.TradeStallBlockEntity;
import com.renvivan.economy.TradeStallMenu;
import com.renvivan.machine.*;
import com.renvivan.network.ClientState;
import com.renvivan.oxygen.BiomassSiloBlockEntity;
import com.renvivan.oxygen.OxygenEvents;
import com.renvivan.oxygen.PetGear;
import com.renvivan.registry.*;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientRun;
import standin.Host;

/** A client run: each screen opens from its block or pet, draws, and its controls change the server's state; the HUD shows the wallet and oxygen. Frames go to target/client-shots. */
class ClientTest {
    @TempDir static Path world;
    static Host host;
    static ClientRun c;

    @BeforeAll static void start() {
        // A single host and client serve every test, so a screen, an inventory slot or a block
        // left by one test is seen by the next.
        host = Host.start(world, true);
        c = host.client();
        host.tick(2);
    }

    @AfterAll static void stop() {
        host.stop();
        // Checked after stop, when the client has left the server.
        assertFalse(ClientState.balanceKnown, "LoggingOut resets ClientState");
    }

    static ServerPlayer sp() { return c.serverPlayer(); }

    static void shot(String name) throws Exception { c.screenshot(Path.of("target/client-shots", name + ".png")); }

    /** Places the block as the player (on the ground at x, 0), stands next to it and right-clicks it. */
    static <T> T open(ItemLike block, int x, Class<?> screen) {
        // Using the UP face of pos.below() places the held block at pos, so pos.below() must be
        // solid.
        BlockPos pos = new BlockPos(x, -60, 0);
        sp().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(block));
        c.use(pos.below(), Direction.UP);
        // Emptying the hand makes the next use open the block instead of placing another one
        // against it.
        sp().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // At x - 1.5 the player is 2 blocks from the block's centre, about 4.25 squared with the
        // 0.5 height step, well inside the 64.0 that the menus' stillValid allows, and the WEST
        // face is the one toward it.
        sp().moveTo(x - 1.5, -60, 0.5, 0, 0);
        c.use(pos, Direction.WEST);
        // One tick lets the open-screen packet reach the client before the screen is checked.
        host.tick(1);
        assertInstanceOf(screen, c.minecraft.screen);
        // Unchecked cast to whatever type the caller assigns; a wrong block entity type fails with
        // ClassCastException at the caller's assignment.
        @SuppressWarnings("unchecked") T be = (T) host.overworld().getBlockEntity(pos);
        return be;
    }

    /** Whether the frame's top line has a pixel of the colour between x0 and x1. */
    static boolean drawn(BufferedImage f, int rgb, int x0, int x1) {
        // Scans columns x0 to x1 - 1 over the top 14 rows, masking off alpha so only the RGB part
        // is compared.
        for (int x = x0; x < x1; x++) for (int y = 0; y < 14; y++) if ((f.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
        return false;
    }

    static void shiftClickSlot(int slot) {
        // Shift held around the click makes it a quick move; the tick lets the server's result
        // sync back to the client.
        c.shift(true);
        c.clickSlot(slot);
        c.shift(false);
        host.tick(1);
    }

    @Test
    void machineSorterAndGlassConveyor() throws Exception {
        // Miner at x = 2; its running flag is only set once the Start click has reached the
        // server, hence the two ticks before the check.
        MachineBlockEntity m = open(ModBlocks.MINER.get(), 2, MachineScreen.class);
        assertTrue(c.clickWidget("Start"));
        host.tick(2);
        assertTrue(m.isRunning());
        assertFalse(((MachineMenu) c.player.containerMenu).clientStatus.getString().isEmpty(), "MachineStatusPayload reached the open menu");
        // Shift on the tunnel length's [-] steps by 4 (width, height, length are the first three number rows)
        assertTrue(c.clickWidget("Mode: Shaft"));
        host.tick(2);
        c.shift(true);
        // The third "-" button is the length row's, pressed with shift held.
        c.click(c.widgets().stream().filter(w -> w.getMessage().getString().equals("-")).toList().get(2));
        c.shift(false);
        host.tick(1);
        assertEquals(12, ((MinerBlockEntity) m).length());
        assertTrue(c.clickWidget("Show dig area"));
        host.tick(1);
        assertFalse(c.particles.isEmpty(), "the dig area's outline reached the client");
        shot("machine");
        SorterBlockEntity s = open(ModBlocks.SORTER.get(), 4, SorterScreen.class);
        assertTrue(c.clickWidget("Biomass counts as a match: Off"));
        host.tick(1);
        assertTrue(s.matchBiomass());
        shot("sorter");
        assertEquals(1, c.minecraft.renderBuffers().bufferSource().drawn.size(), "FaceHighlight drew the sorter's faces");
        GlassConveyorBlockEntity g = open(ModBlocks.GLASS_CONVEYOR.get(), 6, GlassConveyorScreen.class);
        // The first widget is the UP face's mode button; one click sets it to OUTPUT.
        c.click(c.widgets().get(0));
        host.tick(1);
        assertEquals(GlassConveyorBlockEntity.Mode.OUTPUT, g.mode(Direction.UP));
        assertEquals(GlassConveyorBlockEntity.Mode.OUTPUT, ((GlassConveyorMenu) c.player.containerMenu).mode(Direction.UP), "data slots synced");
        shot("glass_conveyor");
        // the player stands 1.5 blocks west of each block it opens, so the conveyor's faces lie 1 to 2.5 blocks east of the camera
        assertTrue(c.minecraft.renderBuffers().bufferSource().drawn.stream().flatMap(b -> b.vertices().stream()).anyMatch(v -> v.x > 1),
                "FaceHighlight drew the conveyor's faces");
        // Escape closes the screen so the next frame draws the world; the two ticks let the
        // inserted cobblestone reach the client before the frame.
        c.key(InputConstants.KEY_ESCAPE);
        g.buffer().insertItem(0, new ItemStack(Items.COBBLESTONE), false);
        host.tick(2);
        c.frame();
        assertEquals(Items.COBBLESTONE, c.itemRenderer.drawn.get(0).stack().getItem(), "the renderer drew the mirrored conveyor's item");
    }

    @Test
    void crateSiloAndPetGear() throws Exception {
        // Hotbar slot 1 is menu slot 9 + 27 + 1 = 37 in the crate menu: nine crate slots, then the
        // 27 grid slots, then the hotbar.
        sp().getInventory().setItem(1, new ItemStack(Items.IRON_PICKAXE));
        ToolCrateBlockEntity t = open(ModBlocks.TOOL_CRATE.get(), 8, ToolCrateScreen.class);
        shiftClickSlot(9 + 27 + 1);
        assertTrue(t.tools().getStackInSlot(0).is(Items.IRON_PICKAXE));
        shot("tool_crate");
        sp().getInventory().setItem(1, new ItemStack(Items.OAK_SAPLING, 16));
        BiomassSiloBlockEntity b = open(ModBlocks.BIOMASS_SILO.get(), 10, BiomassSiloScreen.class);
        // Same layout for the silo: 54 silo slots + 27 + 1 = 82 is hotbar slot 1, holding the 16
        // saplings.
        shiftClickSlot(54 + 27 + 1);
        assertTrue(b.oxygenWorth() > 0);
        shot("biomass_silo");
        c.key(InputConstants.KEY_ESCAPE);
        // A tamed wolf owned by the player and one block east of it, so both the ownership check
        // and the 64.0 squared-distance check in stillValid pass.
        Wolf wolf = EntityType.WOLF.create(host.overworld());
        wolf.setTame(true, false);
        wolf.setOwnerUUID(sp().getUUID());
        wolf.moveTo(sp().getX() + 1, sp().getY(), sp().getZ(), 0, 0);
        host.overworld().addFreshEntity(wolf);
        sp().getInventory().setItem(1, new ItemStack(ModItems.OXYGEN_MASK.get()));
        // The gear screen opens on a sneaking interaction with the pet while the mask is in the
        // hotbar.
        c.sneak(true);
        c.interact(wolf);
        c.sneak(false);
        host.tick(1);
        assertInstanceOf(PetGearScreen.class, c.minecraft.screen);
        // 3 gear slots + 27 + 1 = 31 is hotbar slot 1; mayPlace sends the mask to the mask slot.
        shiftClickSlot(3 + 27 + 1);
        assertTrue(PetGear.gear(wolf).getStackInSlot(PetGear.MASK).is(ModItems.OXYGEN_MASK.get()));
        shot("pet_gear");
        c.key(InputConstants.KEY_ESCAPE);
    }

    @Test
    void tradeStallShopAndReport() throws Exception {
        sp().getInventory().setItem(2, new ItemStack(Items.OAK_LOG, 4));
        TradeStallBlockEntity own = open(ModBlocks.TRADE_STALL.get(), 12, TradeStallScreen.class);
        // Picks up the logs at slot 27 + 6 + 27 + 2 = 62, clicks slot 27 with them, then clicks 62
        // again so whatever is still on the cursor goes back.
        c.clickSlot(27 + 6 + 27 + 2);
        c.clickSlot(27);
        c.clickSlot(27 + 6 + 27 + 2);
        EditBox price = (EditBox) c.widgets().get(2);
        c.click(price);
        // "2.50" is stored as 2500, a price in thousandths: 2.50 × 1000 = 2500.
        c.type("2.50");
        c.click(c.widgets().get(3));
        host.tick(1);
        assertEquals(2500, own.offer(0).price());
        assertTrue(own.offer(0).template().is(Items.OAK_LOG));
        shot("trade_stall_owner");
        c.key(InputConstants.KEY_ESCAPE);

        BlockPos pos = new BlockPos(14, -60, 0);
        // Set directly rather than through open, so the stall can be given another owner below;
        // flag 3 updates neighbours and sends the change to clients.
        host.overworld().setBlock(pos, ModBlocks.TRADE_STALL.get().defaultBlockState(), 3);
        TradeStallBlockEntity other = (TradeStallBlockEntity) host.overworld().getBlockEntity(pos);
        other.setOwner(UUID.randomUUID(), "Bob");
        other.templates().setItem(0, new ItemStack(Items.OAK_LOG));
        // The third argument is the price, as the later price() check of 2000 shows; the buy below
        // costs 1500.
        other.setOffer(0, 2, 1500);
        other.stock().insertItem(0, new ItemStack(Items.OAK_LOG, 10), false);
        // x = 12.5 is 1.5 blocks west of the stall at x = 14.
        sp().moveTo(12.5, -60, 0.5, 0, 0);
        c.use(pos, Direction.WEST);
        host.tick(1);
        long before = Economy.balance(host.server(), sp().getUUID());
        assertTrue(c.clickWidget("Buy"));
        host.tick(1);
        // Server and client balances both fall by exactly the offer's 1500.
        assertEquals(before - 1500, Economy.balance(host.server(), sp().getUUID()));
        assertEquals(before - 1500, ClientState.balance);
        // Changed while the customer's screen is open, so the new offers must be pushed to the
        // menu.
        other.setOffer(0, 3, 2000);
        host.tick(1);
        assertEquals(2000, ((TradeStallMenu) c.player.containerMenu).offers[0].price(), "TradeStallOffersPayload reached the open menu");
        shot("trade_stall_customer");
        c.key(InputConstants.KEY_ESCAPE);

        // Shop terminal at x = 18; the next block, the vent, sits at x = 20.
        open(ModBlocks.SHOP_TERMINAL.get(), 18, ShopScreen.class);
        before = Economy.balance(host.server(), sp().getUUID());
        assertTrue(c.clickWidget("Buy"));
        host.tick(1);
        assertTrue(Economy.balance(host.server(), sp().getUUID()) < before);
        shot("shop");
        c.key(InputConstants.KEY_ESCAPE);
        open(ModBlocks.OXYGEN_VENT.get(), 20, OxygenReportScreen.class);
        // 21 ticks, just over one second of server time at 20 ticks a second, pass before the
        // report is captured.
        host.tick(21);
        shot("oxygen_report");
        assertTrue(c.clickWidget("Done"));
    }

    @Test
    void configScreenSavesAValue() throws Exception {
        assertTrue(c.openConfig(Host.mods().get(0)));
        assertInstanceOf(ConfigurationScreen.class, c.minecraft.screen);
        // The rule's box is found by its label text.
        EditBox box = (EditBox) c.widgets().stream().filter(w -> w.getMessage().getString().equals("rules.allowFishing")).findFirst().get();
        c.click(box);
        // END then five backspaces clears "false", the longer of the two values at 5 characters
        // against 4 for "true".
        c.key(InputConstants.KEY_END);
        for (int i = 0; i < 5; i++) c.key(InputConstants.KEY_BACKSPACE);
        c.type(String.valueOf(!LBMConfig.ALLOW_FISHING.get()));
        // Read before Save, while the config still holds the old value.
        boolean expected = !LBMConfig.ALLOW_FISHING.get();
        assertTrue(c.clickWidget("Save"));
        assertEquals(expected, LBMConfig.ALLOW_FISHING.get());
        shot("config");
        c.key(InputConstants.KEY_ESCAPE);
    }

    @Test
    void hudShowsWalletAndOxygen() throws Exception {
        assertTrue(ClientState.balanceKnown);
        open(ModBlocks.TOOL_CRATE.get(), 24, ToolCrateScreen.class);
        // Under the open screen the wallet colour is not found in the top-left strip; after Escape
        // it is.
        assertFalse(drawn(c.frame(), 0xFFD24A, 0, 100), "the HUD is drawn under the open screen's dimmed background");
        c.key(InputConstants.KEY_ESCAPE);
        shot("hud_wallet");
        assertTrue(drawn(c.frame(), 0xFFD24A, 0, 100), "the wallet line, top left");
        // Oxygen mode on, so the HUD's tank line appears.
        host.server().getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(true, host.server());
        ItemStack tank = new ItemStack(ModItems.OXYGEN_TANK.get());
        // The tank is filled with 500 before being put on.
        com.renvivan.item.OxygenTankItem.fill(tank, 500);
        // put on as a player does: each piece used from the hand
        for (ItemStack piece : new ItemStack[]{new ItemStack(ModItems.OXYGEN_MASK.get()), tank}) {
            sp().setItemInHand(InteractionHand.MAIN_HAND, piece);
            c.useItem();
        }
        // Using the tank from the hand equips it in the chest slot and leaves the hand empty.
        assertTrue(sp().getItemBySlot(EquipmentSlot.CHEST).is(ModItems.OXYGEN_TANK.get()) && sp().getMainHandItem().isEmpty());
        // 20 ticks for the oxygen state to reach the client before the HUD is checked.
        host.tick(20);
        assertTrue(ClientState.oxygenMode);
        shot("hud_oxygen");
        // The tank line's colour is searched in columns 380 to 479, the right side of the frame.
        assertTrue(drawn(c.frame(), 0x55FFFF, 380, 480), "the tank line, top right");
        host.server().getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(false, host.server());
        // Turned off again because the host is shared with the other tests.
        host.tick(10);
    }

    /** The glass conveyor's legend gives a label 28 px, its help lines end at the 128 px panel; the pet gear hint at the 176 px one (both drawn 8 px in). */
    @Test
    void screenTextsFitTheRoomTheirScreensGive() {
        // Mode labels get 28 px; help lines get 128 - 8 = 120 px and the pet hint 176 - 8 = 168
        // px.
        for (String mode : new String[]{"input", "output", "off"}) assertTrue(c.minecraft.font.width(Component.translatable("screen.renvivan.glass.mode." + mode)) <= 28, mode);
        for (String line : new String[]{"clicked", "status", "top"}) assertTrue(c.minecraft.font.width(Component.translatable("screen.renvivan.glass." + line)) <= 120, line);
        assertTrue(c.minecraft.font.width(Component.translatable("screen.renvivan.pet_gear.hint")) <= 168);
    }

    @Test
    void aDeadPlayerRespawnsWithEmergencyAir() {
        host.server().getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(true, host.server());
        ServerPlayer dead = sp();
        // The player is killed on the server; one tick lets the client respawn and the server
        // replace the player object.
        dead.kill();
        host.tick(1);
        assertNotSame(dead, sp(), "the client's respawn replaced the dead player");
        assertTrue(sp().isAlive() && OxygenEvents.graceTicks(sp()) > 0, "the respawn started the emergency air");
        // Turned off again because the host is shared with the other tests.
        host.server().getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(false, host.server());
    }
}
