/*
 * Drives the mod's machines on a running host the way a player would. Each test joins a named
 * player through Play and builds its own setup at separate coordinates in the one shared
 * overworld. Most tests place a machine and switch it on through its menu, then advance the host
 * by a fixed number of ticks. They then check blocks, entities, stored items and tool wear.
 * Because the level and host live for the whole class, blocks, entities and game rules left by one
 * test stay in place for the tests run after it.
 */
package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvivan.economy.Economy;
import com.renvivan.machine.MachineBlockEntity;
import com.renvivan.machine.MachineMenu;
import com.renvivan.machine.SorterBlock;
import com.renvivan.machine.SorterBlockEntity;
import com.renvivan.registry.ModBlocks;
import com.renvivan.registry.ModItems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Harvester, rancher and sentry at work, set up by a player through their blocks and screens; the tool crate's comparator. */
class MachinesTest {
    @TempDir static Path world;
    static Host host;
    /**
     * Cached once in start(); every helper and test writes to this same level.
     */
    static ServerLevel level;

    @BeforeAll static void start() { host = Host.start(world, false); level = host.overworld(); }
    @AfterAll static void stop() { host.stop(); }

    /** Placed by the player, then switched on with the run button of its screen. */
    static MachineBlockEntity machine(ServerPlayer p, BlockPos pos, Item item) {
        // Moves the player three blocks toward +z of the spot, centred on x and at the same
        // height, before the placing click.
        p.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5);
        Play.place(p, pos, item);
        // The cast assumes the placing click put a MachineBlockEntity at pos; the owner check then
        // shows the placer was recorded.
        MachineBlockEntity be = (MachineBlockEntity) level.getBlockEntity(pos);
        assertEquals(p.getUUID(), be.getOwner());
        // An empty-hand click opens the machine's screen, so p.containerMenu is its MachineMenu
        // when the next line casts it.
        Play.use(p, pos, ItemStack.EMPTY);
        assertTrue(((MachineMenu) p.containerMenu).clickMenuButton(p, 0));
        assertTrue(be.isRunning());
        return be;
    }

    static int stored(MachineBlockEntity be, Item item) {
        // One item can be spread over several slots, so the counts of all matching stacks are
        // added up.
        return be.allStacks().stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    static <T extends Entity> T spawn(EntityType<T> type, BlockPos pos) {
        T e = type.create(level);
        // Centres the entity on the block's column, with its feet at the block's y.
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(e);
        return e;
    }

    /**
     * Wheat's ages run from 0 to 7: 7 is ripe and 0 is a fresh planting.
     */
    static BlockState wheat(int age) { return ((CropBlock) Blocks.WHEAT).getStateForAge(age); }

    @Test
    void harvesterHarvestsRipeCropsReplantsAndPushesOutput() {
        ServerPlayer pat = Play.join(host, "Pat");
        // No random growth, so the crops change only by the harvester's hand.
        level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(0, host.server());
        // Ripe wheat is two blocks east of the harvester and unripe wheat two blocks west. The
        // chest is one block north, so the harvester sits on the chest's south side.
        BlockPos h = new BlockPos(30, -60, 30), ripe = h.offset(2, 0, 0), unripe = h.offset(-2, 0, 0), chest = h.offset(0, 0, -1);
        // Farmland under both cells gives the wheat its normal soil before the crops are set.
        for (BlockPos p : new BlockPos[]{ripe, unripe}) level.setBlockAndUpdate(p.below(), Blocks.FARMLAND.defaultBlockState());
        level.setBlockAndUpdate(ripe, wheat(7));
        level.setBlockAndUpdate(unripe, wheat(3));
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        MachineBlockEntity be = machine(pat, h, ModItems.HARVESTER.get());
        host.tick(80);
        // Ripe wheat is cut and put back at age 0, while the age-3 crop is left as it was.
        assertEquals(wheat(0), level.getBlockState(ripe));
        assertEquals(wheat(3), level.getBlockState(unripe));
        // The SOUTH face is the side facing the harvester.
        IItemHandler box = level.getCapability(Capabilities.ItemHandler.BLOCK, chest, Direction.SOUTH);
        // The harvest can also yield seeds, so the wheat may sit in slot 0 or slot 1.
        assertTrue(box.getStackInSlot(0).is(Items.WHEAT) || box.getStackInSlot(1).is(Items.WHEAT));
        assertEquals(0, be.storedCount(), "pushed out, not copied");
        // with replant switched off (the option's toggle button) the cell stays empty
        ((MachineMenu) pat.containerMenu).clickMenuButton(pat, 2);
        level.setBlockAndUpdate(ripe, wheat(7));
        host.tick(50);
        assertTrue(level.getBlockState(ripe).isAir());
        // sneaking with an empty hand takes the contents out
        level.setBlockAndUpdate(chest, Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(ripe, wheat(7));
        host.tick(50);
        // Baseline taken before the sneak-click, so only the wheat taken out is measured.
        int wheatHeld = Play.count(pat, Items.WHEAT);
        // Sneaking is switched on only for this one click and switched off right after it, so
        // later clicks in this test are plain clicks again.
        pat.setShiftKeyDown(true);
        Play.use(pat, h, ItemStack.EMPTY);
        pat.setShiftKeyDown(false);
        assertEquals(0, be.storedCount());
        assertTrue(Play.count(pat, Items.WHEAT) > wheatHeld);
        // a broken machine drops what it holds
        level.setBlockAndUpdate(ripe, wheat(7));
        host.tick(50);
        // The harvest from the regrown cell gives the machine contents to drop.
        int held = be.storedCount();
        assertTrue(held > 0);
        // In creative mode destroyBlock skips the block's own loot. The item entities counted next
        // are then only the contents it held.
        pat.setGameMode(GameType.CREATIVE);
        pat.gameMode.destroyBlock(h);
        // Adds up the stack counts of item entities within two blocks of the machine's cell.
        int dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(h).inflate(2)).stream().mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(held, dropped);
    }

    @Test
    void harvesterCutsWholeAndStackedPlantsAndPicksBerries() {
        ServerPlayer pia = Play.join(host, "Pia");
        level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(0, host.server());
        // Pumpkin east, sugar cane west and the berry bush north, each two blocks from the
        // harvester.
        BlockPos h = new BlockPos(30, -60, 120), pumpkin = h.offset(2, 0, 0), cane = h.offset(-2, 0, 0), bush = h.offset(0, 0, -2);
        level.setBlockAndUpdate(pumpkin, Blocks.PUMPKIN.defaultBlockState());
        // A three-block cane column: the bottom block stays and the two above are cut, giving the
        // 2 counted below.
        for (int y = 0; y < 3; y++) level.setBlockAndUpdate(cane.above(y), Blocks.SUGAR_CANE.defaultBlockState());
        // Age 3 is the bush's fullest state; picking drops it back to age 1 and yields at least 2
        // berries.
        level.setBlockAndUpdate(bush, Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3));
        MachineBlockEntity be = machine(pia, h, ModItems.HARVESTER.get());
        host.tick(80);
        assertTrue(level.getBlockState(pumpkin).isAir());
        assertEquals(1, stored(be, Items.PUMPKIN));
        // the column is cut above its bottom block, which stays to regrow
        assertTrue(level.getBlockState(cane).is(Blocks.SUGAR_CANE) && level.getBlockState(cane.above()).isAir());
        assertEquals(2, stored(be, Items.SUGAR_CANE));
        assertEquals(1, level.getBlockState(bush).getValue(SweetBerryBushBlock.AGE));
        assertTrue(stored(be, Items.SWEET_BERRIES) >= 2);
    }

    @Test
    void rancherShearsCullsSurplusAndBreeds() {
        ServerPlayer ray = Play.join(host, "Ray");
        BlockPos r = new BlockPos(60, -60, 60);
        MachineBlockEntity be = machine(ray, r, ModItems.RANCHER.get());
        // Clicking the running machine with a stack moves it in: the shears end up as the tool,
        // and the wheat in input slot 0 read further down.
        Play.use(ray, r, new ItemStack(Items.SHEARS));
        Play.use(ray, r, new ItemStack(Items.WHEAT, 4));
        assertFalse(be.toolStack().isEmpty());
        Sheep sheep = spawn(EntityType.SHEEP, r.offset(2, 0, 0));
        // Three cows in a row two blocks west, alongside one sheep to the east.
        for (int i = 0; i < 3; i++) spawn(EntityType.COW, r.offset(-2, 0, i));
        host.tick(200);
        assertTrue(sheep.isSheared());
        assertTrue(stored(be, Items.WHITE_WOOL) > 0);
        AABB pen = new AABB(r).inflate(4);
        // Three adult cows start; two remain, so one was culled. The !isBaby filter leaves out
        // calves bred from the wheat.
        assertEquals(2, level.getEntitiesOfClass(Cow.class, pen, c -> c.isAlive() && !c.isBaby()).size());
        assertTrue(stored(be, Items.BEEF) > 0); // the culled cow's drops are captured
        // An empty search around the pen shows the shorn wool and the beef were taken into the
        // machine, not left on the ground.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, pen.inflate(2)).isEmpty());
        assertEquals(2, be.inputHandler().getStackInSlot(0).getCount()); // two wheat fed to a pair
        assertTrue(be.toolStack().getDamageValue() > 0);
    }

    @Test
    void rancherLeavesAnAnimalNamedWithANameTagAlone() {
        ServerPlayer nia = Play.join(host, "Nia");
        BlockPos r = new BlockPos(60, -60, 120);
        machine(nia, r, ModItems.RANCHER.get());
        List<Cow> cows = new ArrayList<>();
        for (int i = 0; i < 3; i++) cows.add(spawn(EntityType.COW, r.offset(-2, 0, i)));
        // Play.nameTag applies a name tag from the main hand through interactOn.
        Play.nameTag(nia, cows.get(0), "Daisy");
        assertEquals("Daisy", cows.get(0).getName().getString());
        host.tick(200);
        assertTrue(cows.stream().allMatch(Cow::isAlive), "two unnamed cows are no surplus");
    }

    @Test
    void sentryHitsHostilesOnlyAndCapturesDrops() {
        ServerPlayer sal = Play.join(host, "Sal");
        BlockPos s = new BlockPos(90, -60, 90);
        MachineBlockEntity be = machine(sal, s, ModItems.SENTRY.get());
        Play.use(sal, s, new ItemStack(Items.IRON_SWORD));
        Cow cow = spawn(EntityType.COW, s.offset(2, 0, 0));
        // A zombie can die without dropping rotten flesh, so up to 10 zombies are spawned one
        // after another until some is stored. Each must be hurt within 40 ticks and dead 60 ticks
        // later.
        for (int i = 0; i < 10 && stored(be, Items.ROTTEN_FLESH) == 0; i++) {
            Zombie zombie = spawn(EntityType.ZOMBIE, s.offset(-3, 0, 0));
            host.tick(40);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            host.tick(60);
            assertFalse(zombie.isAlive());
        }
        assertTrue(stored(be, Items.ROTTEN_FLESH) > 0);
        // No loose items within six blocks: the drops went into the machine.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(s).inflate(6)).isEmpty());
        // The cow was in range but kept full health, so only hostile mobs are attacked.
        assertEquals(cow.getMaxHealth(), cow.getHealth());
        assertTrue(be.toolStack().getDamageValue() > 0);
    }

    @Test
    void minerWithAnOreFilterTakesOresAndLeavesPlainGround() {
        ServerPlayer ola = Play.join(host, "Ola");
        // Iron ore sits one block below the miner's level, coal two below, on opposite sides of
        // its column.
        BlockPos m = new BlockPos(120, -60, 0), iron = m.offset(1, -1, 0), coal = m.offset(-1, -2, 0);
        level.setBlockAndUpdate(iron, Blocks.IRON_ORE.defaultBlockState());
        level.setBlockAndUpdate(coal, Blocks.COAL_ORE.defaultBlockState());
        MachineBlockEntity be = machine(ola, m, ModItems.MINER.get());
        Play.use(ola, m, new ItemStack(Items.IRON_PICKAXE));
        Play.use(ola, m, new ItemStack(ModItems.ORE_FILTER_UPGRADE.get()));
        host.tick(200);
        // The ore filter left the ordinary ground below the miner as grass.
        assertEquals(Blocks.GRASS_BLOCK, level.getBlockState(m.below()).getBlock());
        assertTrue(level.getBlockState(iron).isAir() && level.getBlockState(coal).isAir());
        // Two stored items with one raw iron means the other came from the coal ore.
        assertEquals(2, be.storedCount());
        assertEquals(1, stored(be, Items.RAW_IRON));
        // the price entries that name them load
        assertEquals(2.0, Economy.currentUnitPrice(host.server(), Items.RAW_IRON, ola.getUUID()), 1e-9);
        assertEquals(1.0, Economy.currentUnitPrice(host.server(), Items.COAL, ola.getUUID()), 1e-9);
    }

    @Test
    void sentryHitsTheNearestHostileFirst() {
        ServerPlayer sid = Play.join(host, "Sid");
        BlockPos s = new BlockPos(90, -60, 150);
        machine(sid, s, ModItems.SENTRY.get());
        Play.use(sid, s, new ItemStack(Items.IRON_SWORD));
        // The far zombie is five blocks east and the near one two blocks west; after 30 ticks only
        // the near one has lost health.
        Zombie far = spawn(EntityType.ZOMBIE, s.offset(5, 0, 0)), near = spawn(EntityType.ZOMBIE, s.offset(-2, 0, 0));
        host.tick(30);
        assertTrue(near.getHealth() < near.getMaxHealth());
        assertEquals(far.getMaxHealth(), far.getHealth());
    }

    @Test
    void sorterTurnsFilteredItemsAside() {
        ServerPlayer sol = Play.join(host, "Sol");
        // The sorter faces east, so front is the east cell and its left is the north cell.
        BlockPos s = new BlockPos(0, -60, 150), front = s.east(), left = s.relative(Direction.NORTH);
        level.setBlockAndUpdate(s, ModBlocks.SORTER.get().defaultBlockState().setValue(SorterBlock.FACING, Direction.EAST));
        level.setBlockAndUpdate(front, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(left, Blocks.CHEST.defaultBlockState());
        // The player stands west of the sorter, on its back side.
        sol.setPos(-1.5, -60, 150.5);
        sol.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE));
        Play.use(sol, s, ItemStack.EMPTY);
        sol.containerMenu.quickMoveStack(sol, 10); // shift-click into the filter
        // Items go in through the WEST face, the sorter's back.
        IItemHandler in = level.getCapability(Capabilities.ItemHandler.BLOCK, s, Direction.WEST);
        in.insertItem(0, new ItemStack(Items.COBBLESTONE), false);
        // Cobblestone matches the filter and goes to the left chest; the oak log, with no filter
        // match, goes on to the front chest.
        host.tick(40);
        in.insertItem(0, new ItemStack(Items.OAK_LOG), false);
        host.tick(40);
        assertTrue(level.getCapability(Capabilities.ItemHandler.BLOCK, left, Direction.UP).getStackInSlot(0).is(Items.COBBLESTONE));
        assertTrue(level.getCapability(Capabilities.ItemHandler.BLOCK, front, Direction.UP).getStackInSlot(0).is(Items.OAK_LOG));
    }

    @Test
    void aSorterPlacedLastTakesTheConveyorAlreadyPointingIn() {
        ServerPlayer sue = Play.join(host, "Sue");
        // The belt is east of the sorter and points west, into it.
        BlockPos s = new BlockPos(0, -60, 180), belt = s.east(), front = s.relative(Direction.SOUTH);
        level.setBlockAndUpdate(belt, ModBlocks.CONVEYOR.get().defaultBlockState().setValue(SorterBlock.FACING, Direction.WEST));
        level.setBlockAndUpdate(front, Blocks.CHEST.defaultBlockState());
        // Standing north of the sorter's spot, so the placed sorter faces south, as the comment
        // below says.
        sue.setPos(0.5, -60, 178.5);
        Play.place(sue, s, ModItems.SORTER.get()); // facing south, so the conveyor is at its left
        // Placement alone switched the side facing the belt to INPUT; nothing is set by hand.
        assertEquals(SorterBlockEntity.Mode.INPUT, ((SorterBlockEntity) level.getBlockEntity(s)).mode(SorterBlockEntity.Face.LEFT));
        // The log is dropped on the belt and rides into the sorter, then out of its front into the
        // chest to the south.
        ItemEntity log = new ItemEntity(level, belt.getX() + 0.5, belt.getY() + 0.1, belt.getZ() + 0.5, new ItemStack(Items.OAK_LOG));
        level.addFreshEntity(log);
        host.tick(60);
        assertTrue(level.getCapability(Capabilities.ItemHandler.BLOCK, front, Direction.UP).getStackInSlot(0).is(Items.OAK_LOG));
    }

    @Test
    void theOutOfToolsAlertComesBackAfterAToolEndedTheSpell() {
        ServerPlayer tim = Play.join(host, "Tim");
        BlockPos s = new BlockPos(150, -60, 90);
        MachineBlockEntity be = machine(tim, s, ModItems.SENTRY.get());
        // With no tool fitted, 45 ticks are enough for the first alert.
        host.tick(45);
        assertTrue(Play.chat(tim).contains("has no"));
        Play.use(tim, s, new ItemStack(Items.IRON_SWORD));
        // The sword is fitted and then taken out again, so the machine runs out of tools a second
        // time.
        host.tick(5);
        be.toolHandler().extractItem(0, 1, false);
        // Play.chat drains what it returns, so this check sees only messages sent after the sword
        // was removed.
        host.tick(45);
        assertTrue(Play.chat(tim).contains("has no"), "a new empty spell alerts again");
    }

    @Test
    void toolCrateComparatorCountsTools() {
        BlockPos c = new BlockPos(0, -60, 90);
        level.setBlockAndUpdate(c, ModBlocks.TOOL_CRATE.get().defaultBlockState());
        // The state is read once. Each getAnalogOutputSignal call recomputes the signal from the
        // level at c, so the later checks still see the inserts.
        BlockState state = level.getBlockState(c);
        assertTrue(state.hasAnalogOutputSignal());
        assertEquals(0, state.getAnalogOutputSignal(level, c));
        IItemHandler crate = level.getCapability(Capabilities.ItemHandler.BLOCK, c, Direction.UP);
        // Dirt is refused: the full stack of 1 comes back.
        assertEquals(1, crate.insertItem(0, new ItemStack(Items.DIRT), false).getCount());
        crate.insertItem(0, new ItemStack(Items.IRON_PICKAXE), false);
        // One tool gives a signal of 3; a tool in each of the nine slots 0 to 8 gives the full 15.
        assertEquals(3, state.getAnalogOutputSignal(level, c));
        for (int i = 1; i < 9; i++) crate.insertItem(i, new ItemStack(Items.IRON_AXE), false);
        assertEquals(15, state.getAnalogOutputSignal(level, c));
    }
}
