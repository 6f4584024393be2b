package com.renvivan.test;

import com.renvivan.LBMConfig;
import com.renvivan.RenviVan;
import com.renvivan.economy.Economy;
import com.renvivan.economy.TradeStallBlockEntity;
import com.renvivan.economy.TradeStallMenu;
import com.renvivan.item.OxygenTankItem;
import com.renvivan.machine.AirlockConveyorBlock;
import com.renvivan.machine.ChunkLoaderBlockEntity;
import com.renvivan.machine.GlassConveyorBlock;
import com.renvivan.machine.GlassConveyorBlockEntity;
import com.renvivan.machine.LumberMachineBlockEntity;
import com.renvivan.machine.MachineBlock;
import com.renvivan.machine.MachineBlockEntity;
import com.renvivan.machine.MachineHelper;
import com.renvivan.machine.MachineMenu;
import com.renvivan.machine.MarketDepotBlockEntity;
import com.renvivan.machine.MinerBlockEntity;
import com.renvivan.machine.RancherBlockEntity;
import com.renvivan.machine.SentryBlockEntity;
import com.renvivan.machine.SorterBlock;
import com.renvivan.machine.SorterBlockEntity;
import com.renvivan.machine.ToolCrateBlockEntity;
import com.renvivan.network.OxygenReportPayload;
import com.renvivan.oxygen.BiomassSiloBlockEntity;
import com.renvivan.oxygen.BiomassSiloMenu;
import com.renvivan.oxygen.LifeSupport;
import com.renvivan.oxygen.OxygenEvents;
import com.renvivan.oxygen.OxygenGeneratorBlockEntity;
import com.renvivan.oxygen.OxygenManager;
import com.renvivan.oxygen.OxygenReport;
import com.renvivan.oxygen.OxygenStorageTankBlockEntity;
import com.renvivan.oxygen.OxygenVentBlockEntity;
import com.renvivan.oxygen.PetGear;
import com.renvivan.oxygen.PetGearMenu;
import com.renvivan.registry.ModBlocks;
import com.renvivan.registry.ModGameRules;
import com.renvivan.registry.ModItems;
import com.renvivan.rules.PlacedBlocks;
import com.renvivan.rules.Rules;
import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ForcedChunksSavedData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * In-world tests, run on a real server.
 *
 * <p>Tests for realistic oxygen, vent limits and oxygen life run in batches that
 * switch the needed rules and config values on before the batch and restore the
 * saved values afterwards.
 */
@GameTestHolder("renvivan")
@PrefixGameTestTemplate(false)
public class LbmGameTests {
    /**
     * Template name shared by every test. Because the class has PrefixGameTestTemplate(false), the
     * name is used as written and is not prefixed with the class name, so all scenes start from
     * the same structure.
     */
    private static final String T = "platform";
    /**
     * Batch of the realistic oxygen tests, which share the realisticOn and realisticOff hooks.
     */
    private static final String REALISTIC = "realistic_oxygen";
    /**
     * Holds the config values that realisticOn overwrites until realisticOff puts them back. The
     * fields are static because the batch hooks are static and run apart from any test instance.
     * They are overwritten every time the batch starts.
     */
    private static double savedVentOut;
    private static double savedPerBlock;
    private static double savedFill;
    /**
     * Batch name for the vent volume tests. Its hooks lower VENT_MAX_VOLUME for the batch and
     * restore it afterwards.
     */
    private static final String VENT_LIMIT = "vent_limit";
    /**
     * Holds VENT_MAX_VOLUME from ventLimitOn until ventLimitOff restores it.
     */
    private static int savedVentMax;
    /**
     * Batch name for the tests where creatures and crops depend on oxygen. Its hooks turn
     * OXYGEN_MODE on and shorten the crop wither time.
     */
    private static final String LIFE = "oxygen_life";
    /**
     * Holds CROP_WITHER_SECONDS from lifeOn until lifeOff restores it.
     */
    private static int savedWither;

    /**
     * Switches a placed machine on. Machines are placed switched off, so every test that expects
     * work must call this or setRunning itself. The position must hold a MachineBlockEntity:
     * anything else fails the cast with a ClassCastException.
     */
    private static void start(GameTestHelper h, BlockPos p) {
        ((MachineBlockEntity) h.getBlockEntity(p)).setRunning(true);
    }

    // ---------------------------------------------------------------- switches

    /** Machines must start switched off. */
    @GameTest(template = T, timeoutTicks = 120)
    public static void machinesStartSwitchedOff(GameTestHelper h) {
        // The log stands in the cell the machine faces. A lumber machine at (3,2,4) facing EAST
        // looks at (4,2,4).
        BlockPos log = new BlockPos(4, 2, 4);
        h.setBlock(log, Blocks.OAK_LOG);
        BlockPos m = new BlockPos(3, 2, 4);
        h.setBlock(m, ModBlocks.LUMBER_MACHINE.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.EAST));
        LumberMachineBlockEntity be = h.getBlockEntity(m);
        // Checked right after setBlock and before any tick, so it tests the state a new block
        // entity starts in, not something a later tick changed.
        h.assertFalse(be.isRunning(), "a newly placed machine must be off");

        // an off machine does nothing
        h.runAfterDelay(80L, () -> {
            // After 80 ticks of being off the log must still stand. The block entity reference was
            // taken before the delay and is reused after it, so the test relies on the same
            // instance staying in place.
            h.assertBlockPresent(Blocks.OAK_LOG, log);
            be.setRunning(true);
            // The 30-tick wait starts from the moment the machine is switched on. The log has to
            // be gone within that window, which proves the earlier wait failed only because the
            // machine was off.
            h.runAfterDelay(30L, () -> {
                h.assertBlockNotPresent(Blocks.OAK_LOG, log);
                h.succeed();
            });
        });
    }

    // ---------------------------------------------------------------- survival

    @GameTest(template = T)
    public static void pickerOnlyPicksPlacedBlocks(GameTestHelper h) {
        // setBlock takes the relative position, while Rules and PlacedBlocks take the absolute one
        // from absolutePos. Mixing the two would look up the wrong cell.
        BlockPos rel = new BlockPos(2, 1, 2);
        h.setBlock(rel, Blocks.STONE);
        ServerLevel level = h.getLevel();
        BlockPos abs = h.absolutePos(rel);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);

        // The survival mock player has to count as restricted, otherwise canPick below would pass
        // no matter what the placement tracking says.
        h.assertTrue(Rules.isRestricted(player), "survival player should be restricted");
        h.assertFalse(Rules.canPick(player, level, abs, level.getBlockState(abs)),
                "natural stone must not be pickable");

        // The mark records the block at that absolute position. After it, canPick is expected to
        // allow the pick as long as the stone is still there.
        PlacedBlocks.mark(level, abs, Blocks.STONE);
        h.assertTrue(Rules.canPick(player, level, abs, level.getBlockState(abs)),
                "placed stone should be pickable");

        // Swapping the block without marking again leaves a mark that names stone over a cell that
        // now holds dirt. canPick has to compare the two and refuse.
        h.setBlock(rel, Blocks.DIRT);
        h.assertFalse(Rules.canPick(player, level, abs, level.getBlockState(abs)),
                "a different block at a tracked spot must not be pickable");

        // The state is passed straight in for a cell that holds no miner and has no mark, so the
        // test expects the decision for machines to come from the block state alone.
        h.assertTrue(Rules.canPick(player, level, h.absolutePos(new BlockPos(3, 1, 3)),
                ModBlocks.MINER.get().defaultBlockState()), "machines are always pickable");
        h.succeed();
    }

    /**
     * A placed block that changes by itself - grass, soil, an exposed copper
     * block - is still the block the player put there. Only becoming a different
     * kind of block takes away {@code canPick}.
     */
    @GameTest(template = T)
    public static void placedBlocksThatChangeByThemselvesStayPickable(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // Each case places one block, marks it, then swaps in the block it turns into, and says
        // whether the result must still be pickable.
        record Case(Block placed, Block becomes, boolean pickable) {}
        List<Case> cases = List.of(
                new Case(Blocks.DIRT, Blocks.GRASS_BLOCK, true),          // living grass spreads and dies back
                new Case(Blocks.DIRT, Blocks.FARMLAND, true),             // tills and dries
                new Case(Blocks.COPPER_BLOCK, Blocks.OXIDIZED_COPPER, true),
                new Case(Blocks.CUT_COPPER_STAIRS, Blocks.WAXED_WEATHERED_CUT_COPPER_STAIRS, true),
                new Case(Blocks.WHITE_CONCRETE_POWDER, Blocks.WHITE_CONCRETE, true),
                new Case(Blocks.CAULDRON, Blocks.WATER_CAULDRON, true),
                // a different kind of block is no longer the one that was placed
                new Case(Blocks.OAK_SAPLING, Blocks.OAK_LOG, false),
                new Case(Blocks.COPPER_BLOCK, Blocks.IRON_BLOCK, false)
        );
        for (int i = 0; i < cases.size(); i++) {
            Case c = cases.get(i);
            // Lays the cases out on a grid seven wide, one block apart. For example case 7 (the
            // eighth) gets x = 1 + 7 % 7 = 1 and z = 1 + 7 / 7 * 2 = 3, which starts the second
            // row.
            BlockPos rel = new BlockPos(1 + i % 7, 1, 1 + i / 7 * 2);
            BlockPos abs = h.absolutePos(rel);
            h.setBlock(rel, c.placed());
            // The mark is taken for the block as first placed. The next line changes the block
            // without a new mark, just as a natural change would.
            PlacedBlocks.mark(level, abs, c.placed());
            h.setBlock(rel, c.becomes());
            // canPick reads the current state against the stored mark. The assertion compares the
            // result with the expected flag, so it checks both directions: a change of state that
            // must stay pickable, and a change of kind that must not.
            boolean ok = Rules.canPick(player, level, abs, level.getBlockState(abs));
            h.assertTrue(ok == c.pickable(),
                    c.placed() + " -> " + c.becomes() + " pickable should be " + c.pickable());
        }
        h.succeed();
    }

    @GameTest(template = T)
    public static void playersCannotHurtAnimalsButMachinesCan(GameTestHelper h) {
        // One cow takes both hits, so the two health readings compare against the same starting
        // health.
        Cow cow = h.spawn(EntityType.COW, new BlockPos(4, 1, 4));
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        float before = cow.getHealth();
        // A player-attack source made from a survival mock player. The test expects that damage to
        // be cancelled, so health must not change at all.
        cow.hurt(h.getLevel().damageSources().playerAttack(player), 4.0F);
        h.assertTrue(cow.getHealth() == before, "player damage to a cow must be cancelled");

        // MachineHelper.fakePlayer builds the player a machine would act through. Damage from it
        // is expected to go through even though it is also a player-attack source.
        FakePlayer fp = MachineHelper.fakePlayer(h.getLevel(), h.absolutePos(new BlockPos(4, 1, 4)), ItemStack.EMPTY);
        // Cleared so that no invulnerability window left by the first hit can absorb the second
        // one and hide whether machine damage is allowed.
        cow.invulnerableTime = 0;
        cow.hurt(h.getLevel().damageSources().playerAttack(fp), 4.0F);
        h.assertTrue(cow.getHealth() < before, "machine damage should apply");
        h.succeed();
    }

    // --------------------------------------------------------------- lumbering

    @GameTest(template = T, timeoutTicks = 600)
    public static void lumberMachineFellsTree(GameTestHelper h) {
        // The trunk stands on dirt at y=1, with four oak logs from y=2 up to y=5.
        BlockPos base = new BlockPos(4, 1, 4);
        h.setBlock(base, Blocks.DIRT);
        // Non-persistent leaves at distance 1 act as natural leaves joined to the trunk, so the
        // machine meets a tree and not a pile of placed blocks.
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, false).setValue(LeavesBlock.DISTANCE, 1);
        for (int y = 2; y <= 5; y++) h.setBlock(base.atY(y), Blocks.OAK_LOG);
        // Ring of eight leaves around the top log at y=5, skipping the trunk cell (dx = dz = 0). A
        // single leaf sits on top at y=6.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (dx != 0 || dz != 0) h.setBlock(base.offset(dx, 4, dz), leaves);
        h.setBlock(base.atY(6), leaves);

        // Facing EAST from (3,2,4), the machine's front cell is the lowest log at (4,2,4).
        BlockPos m = new BlockPos(3, 2, 4);
        h.setBlock(m, ModBlocks.LUMBER_MACHINE.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.EAST));
        start(h, m);

        // succeedWhen runs the check again every tick until it passes or the 600-tick timeout
        // fails the test, so cutting can take many ticks.
        h.succeedWhen(() -> {
            for (int y = 2; y <= 5; y++) h.assertBlockNotPresent(Blocks.OAK_LOG, base.atY(y));
            LumberMachineBlockEntity be = h.getBlockEntity(m);
            // storedCount has to reach at least the four logs of the trunk. Leaves and anything
            // else they drop may add more, hence ">= 4".
            h.assertTrue(be.storedCount() >= 4, "expected 4+ logs stored, got " + be.storedCount());
        });
    }

    @GameTest(template = T, timeoutTicks = 200)
    public static void lumberMachineCutsLoneLogBelowFront(GameTestHelper h) {
        // The log sits at y=1, one block below the machine's front cell (4,2,4). The test checks
        // that the machine also reaches down to a lone log there.
        BlockPos log = new BlockPos(4, 1, 4);
        h.setBlock(log, Blocks.OAK_LOG);
        BlockPos m = new BlockPos(3, 2, 4);
        h.setBlock(m.below(), Blocks.STONE);
        h.setBlock(m, ModBlocks.LUMBER_MACHINE.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.EAST));
        start(h, m);

        h.succeedWhen(() -> {
            h.assertBlockNotPresent(Blocks.OAK_LOG, log);
            LumberMachineBlockEntity be = h.getBlockEntity(m);
            h.assertTrue(be.storedCount() >= 1, "lone log should be stored");
        });
    }

    @GameTest(template = T, timeoutTicks = 400)
    public static void lumberMachineSparesPlacedLogs(GameTestHelper h) {
        // Three-log trunk, y=2 to y=4, on dirt.
        BlockPos base = new BlockPos(4, 1, 4);
        h.setBlock(base, Blocks.DIRT);
        for (int y = 2; y <= 4; y++) h.setBlock(base.atY(y), Blocks.OAK_LOG);

        BlockPos cabin = new BlockPos(5, 3, 4);
        h.setBlock(cabin, Blocks.OAK_LOG);
        // The marked log at (5,3,4) touches the trunk log at (4,3,4), so a tree search that
        // ignored placement marks would take it together with the trunk.
        PlacedBlocks.mark(h.getLevel(), h.absolutePos(cabin), Blocks.OAK_LOG);

        BlockPos m = new BlockPos(3, 2, 4);
        h.setBlock(m, ModBlocks.LUMBER_MACHINE.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.EAST));
        start(h, m);

        h.succeedWhen(() -> {
            for (int y = 2; y <= 4; y++) h.assertBlockNotPresent(Blocks.OAK_LOG, base.atY(y));
            // The trunk has to be gone while the marked log next to it stays, which shows the
            // machine tells the two apart and not merely that it stopped early.
            h.assertBlockPresent(Blocks.OAK_LOG, cabin);
        });
    }

    /**
     * skyAccess leaves the template open above, so the sapling has room to grow into a tree. The
     * long timeout leaves time for growth and cutting.
     */
    @GameTest(template = T, timeoutTicks = 1800, skyAccess = true)
    public static void lumberMachineGrowsAndCutsSapling(GameTestHelper h) {
        BlockPos sapling = new BlockPos(4, 2, 4);
        h.setBlock(sapling.below(), Blocks.DIRT);
        h.setBlock(sapling, Blocks.OAK_SAPLING);

        BlockPos m = new BlockPos(3, 2, 4);
        h.setBlock(m, ModBlocks.LUMBER_MACHINE.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.EAST));
        start(h, m);

        h.succeedWhen(() -> {
            LumberMachineBlockEntity be = h.getBlockEntity(m);
            int logs = 0;
            // A tree's logs can spread over several output slots, so the counts from every slot
            // are added up.
            for (int i = 0; i < be.outputHandler().getSlots(); i++) {
                if (be.outputHandler().getStackInSlot(i).is(Items.OAK_LOG)) {
                    logs += be.outputHandler().getStackInSlot(i).getCount();
                }
            }
            // Three logs is the smallest amount the assertion accepts as proof that a tree grew
            // and was cut, not just the sapling taken.
            h.assertTrue(logs >= 3, "expected the fertilized sapling to grow and be cut, logs=" + logs);
        });
    }

    // ------------------------------------------------------------------- miner

    @GameTest(template = T, timeoutTicks = 2000)
    public static void minerTunnelsIntoWall(GameTestHelper h) {
        BlockPos m = new BlockPos(2, 1, 4);
        // A floor of stone bricks under the whole dig area. The miner must leave it alone.
        for (int x = 2; x <= 6; x++)
            for (int z = 3; z <= 5; z++) h.setBlock(new BlockPos(x, 0, z), Blocks.STONE_BRICKS);
        // A block of stone from x=3 to x=6, y=1 to y=3, z=3 to z=5. It is one block longer than
        // the tunnel, so the last column shows where the tunnel stopped.
        for (int d = 1; d <= 4; d++)
            for (int y = 1; y <= 3; y++)
                for (int z = 3; z <= 5; z++) h.setBlock(new BlockPos(2 + d, y, z), Blocks.STONE);
        h.setBlock(m, ModBlocks.MINER.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.EAST));
        MinerBlockEntity be = h.getBlockEntity(m);
        // Tunnel mode with a 3x3x3 size gives a tunnel three wide, three high and three long in
        // front of the miner.
        be.setTunnelMode(true);
        be.setSize(3, 3, 3);
        // The pickaxe goes in through the automation handler, the same way a hopper or pipe would
        // feed it, so the test also covers that route into the tool slot.
        be.automationHandler().insertItem(0, new ItemStack(Items.WOODEN_PICKAXE), false);
        be.setRunning(true);

        h.succeedWhen(() -> {
            for (int d = 1; d <= 3; d++)
                for (int y = 1; y <= 3; y++)
                    for (int z = 3; z <= 5; z++)
                        h.assertBlockNotPresent(Blocks.STONE, new BlockPos(2 + d, y, z));
            // x=6 is one past the three-block length (x=3 to x=5), so stone there must remain.
            for (int y = 1; y <= 3; y++) h.assertBlockPresent(Blocks.STONE, new BlockPos(6, y, 4));
            // The floor under the tunnel stays, so a tunnel does not dig below its own floor
            // level.
            for (int x = 3; x <= 5; x++) h.assertBlockPresent(Blocks.STONE_BRICKS, new BlockPos(x, 0, 4));
        });
    }

    /**
     * Fills the inclusive box from (x0,y0,z0) to (x1,y1,z1) with stone. Reversed bounds make the
     * loops run zero times.
     */
    private static void stone(GameTestHelper h, int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) h.setBlock(new BlockPos(x, y, z), Blocks.STONE);
    }

    /**
     * Places a miner facing EAST, sets the mode and size first, then gives it a netherite pickaxe
     * (the fastest tier in toolSpeedTest) and switches it on last, so it starts with its final
     * settings and a tool already in place.
     */
    private static MinerBlockEntity placeMiner(GameTestHelper h, BlockPos m, MinerBlockEntity.Mode mode,
                                               int w, int height, int l) {
        h.setBlock(m, ModBlocks.MINER.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.EAST));
        MinerBlockEntity be = h.getBlockEntity(m);
        be.setMode(mode);
        be.setSize(w, height, l);
        be.automationHandler().insertItem(0, new ItemStack(Items.NETHERITE_PICKAXE), false);
        be.setRunning(true);
        return be;
    }

    /** STAIRS_DOWN digs a staircase that goes one block lower with every step forward. */
    @GameTest(template = T, timeoutTicks = 900)
    public static void minerDigsStairsDown(GameTestHelper h) {
        // A one-block-thick wall of stone along z=4, from x=2 to x=5 and y=1 to y=6.
        stone(h, 2, 1, 4, 5, 6, 4);
        // Width 1, height 3 and length 3 from a miner at (1,4,4): three steps going east, each
        // three blocks high.
        placeMiner(h, new BlockPos(1, 4, 4), MinerBlockEntity.Mode.STAIRS_DOWN, 1, 3, 3);
        h.succeedWhen(() -> {
            // Step d sits at x = 1 + d and spans three cells, each one lower than the last. d=1
            // clears y 4 to 6 at x=2, d=2 clears y 3 to 5 at x=3, and d=3 clears y 2 to 4 at x=4.
            for (int d = 1; d <= 3; d++)
                for (int y = 4 - (d - 1); y <= 6 - (d - 1); y++)
                    h.assertBlockNotPresent(Blocks.STONE, new BlockPos(1 + d, y, 4));
            // everything around the staircase must be untouched
            h.assertBlockPresent(Blocks.STONE, new BlockPos(2, 3, 4));
            // (2,3,4) lies just under the first step, (4,1,4) just under the third, and (5,2,4) is
            // past the last step. Together they catch a staircase that digs too deep or too far.
            h.assertBlockPresent(Blocks.STONE, new BlockPos(4, 1, 4));
            h.assertBlockPresent(Blocks.STONE, new BlockPos(5, 2, 4));
        });
    }

    /** A 3x3x3 SHAFT stops as soon as it reaches the set depth. */
    @GameTest(template = T, timeoutTicks = 900)
    public static void minerShaftStopsAtSetDepth(GameTestHelper h) {
        // The miner sits at y=6 on top of a 3x3 stone column from y=1 to y=5, so the shaft starts
        // right under it.
        BlockPos m = new BlockPos(4, 6, 4);
        stone(h, 3, 1, 3, 5, 5, 5);
        MinerBlockEntity be = placeMiner(h, m, MinerBlockEntity.Mode.SHAFT, 3, 3, 3);
        // setDepth(3) asks for three layers, from y=5 down to y=3. The layer at y=2 is the check
        // that it stopped.
        be.setDepth(3);

        h.succeedWhen(() -> {
            for (int y = 3; y <= 5; y++)
                for (int x = 3; x <= 5; x++)
                    for (int z = 3; z <= 5; z++)
                        h.assertBlockNotPresent(Blocks.STONE, new BlockPos(x, y, z));
            // it stopped at the requested depth - nothing below the shaft touched
            for (int x = 3; x <= 5; x++)
                for (int z = 3; z <= 5; z++)
                    h.assertBlockPresent(Blocks.STONE, new BlockPos(x, 2, z));
            // The status text has to start with "Done" while the probes still show the stone at
            // y=2. This shows the miner finished on its own and did not just get stuck.
            h.assertTrue(be.status().getString().startsWith("Done"),
                    "should report done, got: " + be.status().getString());
        });
    }

    /** A miner with a pickaxe digs a shaft through snow, dirt and stone alike. */
    @GameTest(template = T, timeoutTicks = 600)
    public static void minerDigsThroughSnowWithAPickaxe(GameTestHelper h) {
        // Three layers of different blocks under a miner at y=5: snow at y=4, dirt at y=3 and
        // stone at y=2. A depth of 3 covers exactly these layers.
        BlockPos m = new BlockPos(4, 5, 4);
        for (int x = 3; x <= 5; x++)
            for (int z = 3; z <= 5; z++) {
                h.setBlock(new BlockPos(x, 2, z), Blocks.STONE);
                h.setBlock(new BlockPos(x, 3, z), Blocks.DIRT);   // hardness 0.5, shovel terrain
                h.setBlock(new BlockPos(x, 4, z), Blocks.SNOW);   // layered, hardness 0.1
            }
        // The centre cell holds a full snow block in place of the layered snow, so both kinds of
        // snow appear in the layer.
        h.setBlock(new BlockPos(4, 4, 4), Blocks.SNOW_BLOCK);   // solid one - shovel terrain too
        MinerBlockEntity be = placeMiner(h, m, MinerBlockEntity.Mode.SHAFT, 3, 3, 3);
        be.setDepth(3);

        h.succeedWhen(() -> {
            // Checks for air and not merely for no stone, because the layers hold three different
            // materials and every one of them must go. The message lists the block that is left
            // and the miner status to help find which material stopped it.
            for (int y = 2; y <= 4; y++)
                for (int x = 3; x <= 5; x++)
                    for (int z = 3; z <= 5; z++)
                        h.assertTrue(h.getBlockState(new BlockPos(x, y, z)).isAir(),
                                "should dig through snow, dirt and stone at " + x + "," + y + "," + z
                                        + " (" + h.getBlockState(new BlockPos(x, y, z)).getBlock()
                                        + "), status: " + be.status().getString());
        });
    }

    /** CLEAR removes every block in the area, working down layer by layer. */
    @GameTest(template = T, timeoutTicks = 900)
    public static void minerClearsAreaTopDown(GameTestHelper h) {
        // The filled box runs x=2 to x=3, y=1 to y=4, z=3 to z=5. That matches CLEAR with width 3,
        // height 4 and length 2 from a miner at (1,1,4) facing EAST.
        stone(h, 2, 1, 3, 3, 4, 5);      // the area: 3 wide, 4 high, 2 long
        // One stone at (4,1,4), right after the last column of the area. It has to survive to show
        // CLEAR stays inside its length.
        stone(h, 4, 1, 4, 4, 1, 4);      // a block just past the end of the area
        MinerBlockEntity be = placeMiner(h, new BlockPos(1, 1, 4), MinerBlockEntity.Mode.CLEAR, 3, 4, 2);

        h.succeedWhen(() -> {
            // Checks every cell of the area and reports the miner's status, size and mode with any
            // stone found, so a wrong clamp or mode shows up in the failure text.
            for (int x = 2; x <= 3; x++)
                for (int y = 1; y <= 4; y++)
                    for (int z = 3; z <= 5; z++)
                        h.assertTrue(!h.getBlockState(new BlockPos(x, y, z)).is(Blocks.STONE),
                                "stone left at " + x + "," + y + "," + z
                                        + " status=" + be.status().getString()
                                        + " size=" + be.width() + "x" + be.height() + "x" + be.length()
                                        + " mode=" + be.mode());
            // only the area is cleared - not what lies beyond it
            h.assertBlockPresent(Blocks.STONE, new BlockPos(4, 1, 4));
        });
    }

    // ---------------------------------------------------------------- upgrades

    /**
     * The work area is limited by what is slotted in - without upgrades the machine
     * is limited to 3x3x16; Size and Range Upgrades raise the limits, and removing
     * them shrinks the area back.
     */
    @GameTest(template = T)
    public static void minerSizeIsLimitedByUpgrades(GameTestHelper h) {
        BlockPos m = new BlockPos(4, 1, 4);
        h.setBlock(m, ModBlocks.MINER.get().defaultBlockState());
        MinerBlockEntity be = h.getBlockEntity(m);
        be.setMode(MinerBlockEntity.Mode.TUNNEL);

        // Asks for far more than allowed. setSize clamps, so the sizes read back show the limit
        // without upgrades: 3, 3 and 16.
        be.setSize(9, 9, 64);
        h.assertTrue(be.width() == 3 && be.height() == 3 && be.length() == 16,
                "no upgrades: 3x3x16, got " + be.width() + "x" + be.height() + "x" + be.length());

        // A Size II upgrade in upgrade slot 0 and two Range upgrades in slot 1. With them the same
        // request is clamped to 7, 7 and 64.
        be.upgradeHandler().insertItem(0, new ItemStack(ModItems.SIZE_UPGRADE_2.get()), false);
        be.upgradeHandler().insertItem(1, new ItemStack(ModItems.RANGE_UPGRADE.get(), 2), false);
        be.setSize(9, 9, 64);
        h.assertTrue(be.width() == 7 && be.height() == 7 && be.length() == 64,
                "size II + 2 range: 7x7x64, got " + be.width() + "x" + be.height() + "x" + be.length());

        // Only the upgrade is taken out and setSize is not called again, yet the width reads 3 at
        // once. The limit is therefore applied again when the upgrades change, not only when the
        // size is set.
        be.upgradeHandler().extractItem(0, 1, false);
        h.assertTrue(be.width() == 3, "removing the size upgrade shrinks the area back, got " + be.width());
        h.succeed();
    }

    // ----------------------------------------------------------------- miner

    @GameTest(template = T, timeoutTicks = 1200)
    public static void minerDigsWithPickaxe(GameTestHelper h) {
        // The miner sits at y=3. Two 3x3 layers of stone lie under it at y=2 and y=1, 18 blocks in
        // all.
        BlockPos m = new BlockPos(4, 3, 4);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                h.setBlock(m.offset(dx, -1, dz), Blocks.STONE);
                h.setBlock(m.offset(dx, -2, dz), Blocks.STONE);
            }
        h.setBlock(m, ModBlocks.MINER.get().defaultBlockState());
        // Switched on before the pickaxe goes in. The miner cannot dig until the tool arrives on
        // the following line.
        start(h, m);
        MinerBlockEntity be = h.getBlockEntity(m);
        // isValidTool is checked on its own before inserting, so a refused pickaxe fails here with
        // a clear message and not later as a timeout.
        h.assertTrue(be.isValidTool(new ItemStack(Items.IRON_PICKAXE)), "pickaxe should be a valid miner tool");
        be.automationHandler().insertItem(0, new ItemStack(Items.IRON_PICKAXE), false);

        h.succeedWhen(() -> {
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    h.assertBlockNotPresent(Blocks.STONE, m.offset(dx, -1, dz));
                    h.assertBlockNotPresent(Blocks.STONE, m.offset(dx, -2, dz));
                }
            // Both 3x3 layers of stone give 2 x 9 = 18 blocks, and the test expects each to end up
            // stored as cobblestone.
            h.assertTrue(be.storedCount() >= 18, "expected 18+ cobblestone, got " + be.storedCount());
        });
    }

    // --------------------------------------------------------------- the room

    @GameTest(template = T, timeoutTicks = 300, skyAccess = true)
    public static void ventDetectsSealAndLeak(GameTestHelper h) {
        // Builds a 5x5x5 box with a glass shell and an air-filled 3x3x3 inside. Interior cells are
        // set to air explicitly so nothing left from the template fills the room.
        for (int x = 1; x <= 5; x++)
            for (int y = 1; y <= 5; y++)
                for (int z = 1; z <= 5; z++) {
                    // A cell belongs to the shell when any of its coordinates sits on a face of
                    // the box, at 1 or 5.
                    boolean shell = x == 1 || x == 5 || y == 1 || y == 5 || z == 1 || z == 5;
                    h.setBlock(new BlockPos(x, y, z), shell ? Blocks.GLASS.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
        // The vent and the generator both stand inside the room and each takes one of its 27
        // interior cells.
        BlockPos vent = new BlockPos(3, 2, 3);
        h.setBlock(vent, ModBlocks.OXYGEN_VENT.get());
        h.setBlock(new BlockPos(2, 2, 2), ModBlocks.OXYGEN_GENERATOR.get());

        // The roof cell straight above the room's centre. Opening and closing it is what turns the
        // room from sealed to leaking and back.
        BlockPos roofHole = new BlockPos(3, 5, 3);
        // A chain of steps 50 ticks apart gives the vent time to scan again after each change,
        // without the test calling scan itself.
        h.startSequence()
            .thenExecuteAfter(50, () -> {
                OxygenVentBlockEntity v = h.getBlockEntity(vent);
                h.assertTrue(v.leakPos() == null, "sealed box reported a leak at " + v.leakPos());
                // 27 interior cells minus the vent and the generator leaves 25 cells of air.
                h.assertTrue(v.volume() == 25, "expected 25 air cells, got " + v.volume());
                h.assertTrue(v.isPressurized(), "sealed box should be pressurized");
                // OxygenManager answers for any absolute position. (4,4,4) is an inner corner away
                // from the vent, so the whole room has to count as breathable, not only the vent's
                // cell.
                h.assertTrue(OxygenManager.isPressurized(h.getLevel(), h.absolutePos(new BlockPos(4, 4, 4))),
                        "interior should be breathable");
                // Opening the roof lets the room reach the open sky, so after the next wait the
                // vent must report a leak.
                h.setBlock(roofHole, Blocks.AIR);
            })
            .thenExecuteAfter(50, () -> {
                OxygenVentBlockEntity v = h.getBlockEntity(vent);
                h.assertFalse(v.isPressurized(), "room with a hole must depressurize");
                h.assertTrue(v.leakPos() != null, "leak should be located");
                h.assertFalse(OxygenManager.isPressurized(h.getLevel(), h.absolutePos(new BlockPos(4, 4, 4))),
                        "interior must be unbreathable");
                // Putting the glass back closes the room again, and the third step expects the
                // vent to pressurize once more.
                h.setBlock(roofHole, Blocks.GLASS);
            })
            .thenExecuteAfter(50, () -> {
                OxygenVentBlockEntity v = h.getBlockEntity(vent);
                h.assertTrue(v.isPressurized(), "patched room should re-pressurize");
            })
            .thenSucceed();
    }

    // --------------------------------------------------------------- doors

    @GameTest(template = T, skyAccess = true)
    public static void doorsSealWhenClosed(GameTestHelper h) {
        // The same 5x5x5 box, built from stone bricks so that only the two openings below decide
        // whether the room is sealed.
        for (int x = 1; x <= 5; x++)
            for (int y = 1; y <= 5; y++)
                for (int z = 1; z <= 5; z++) {
                    boolean shell = x == 1 || x == 5 || y == 1 || y == 5 || z == 1 || z == 5;
                    h.setBlock(new BlockPos(x, y, z), shell ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
        // A trapdoor's default state is closed, and in that state it takes the place of a roof
        // block.
        h.setBlock(new BlockPos(3, 5, 3), Blocks.IRON_TRAPDOOR.defaultBlockState());
        // A pane joined north and south runs along the west wall, which lies along z at x=1. The
        // test expects it to close that wall cell like a full block.
        h.setBlock(new BlockPos(1, 3, 3), Blocks.GLASS_PANE.defaultBlockState()
                .setValue(CrossCollisionBlock.NORTH, true).setValue(CrossCollisionBlock.SOUTH, true));

        BlockPos vent = new BlockPos(3, 2, 3);
        h.setBlock(vent, ModBlocks.OXYGEN_VENT.get());
        OxygenVentBlockEntity v = h.getBlockEntity(vent);
        // scan is called directly so that the result is ready in the same tick. That is why this
        // test needs no waits or timeout.
        v.scan();
        h.assertTrue(v.leakPos() == null && v.volume() > 0, "closed trapdoor + pane should seal, leak at " + v.leakPos());

        // The same trapdoor set OPEN. A fresh scan must now find a leak through that roof cell.
        h.setBlock(new BlockPos(3, 5, 3), Blocks.IRON_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.OPEN, true));
        v.scan();
        h.assertTrue(v.leakPos() != null, "open trapdoor should leak");
        h.succeed();
    }

    @GameTest(template = T, timeoutTicks = 200, skyAccess = true)
    public static void airlockConveyorSealsAndPassesItems(GameTestHelper h) {
        for (int x = 1; x <= 5; x++)
            for (int y = 1; y <= 5; y++)
                for (int z = 1; z <= 5; z++) {
                    boolean shell = x == 1 || x == 5 || y == 1 || y == 5 || z == 1 || z == 5;
                    h.setBlock(new BlockPos(x, y, z), shell ? Blocks.GLASS.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
        // the wall gets a plain conveyor (hole) at first, swapped for an airlock
        BlockPos wall = new BlockPos(1, 3, 3);
        // The chest stands inside the room, right behind the wall cell, so whatever the wall
        // conveyor outputs lands in it.
        BlockPos chestInside = new BlockPos(2, 3, 3);
        BlockPos vent = new BlockPos(3, 2, 3);
        h.setBlock(vent, ModBlocks.OXYGEN_VENT.get());
        h.setBlock(chestInside, Blocks.CHEST);

        OxygenVentBlockEntity v = h.getBlockEntity(vent);
        // A plain conveyor facing EAST in the west wall. The next scan must report a leak, which
        // shows the wall cell is only closed by the airlock kind.
        h.setBlock(wall, ModBlocks.CONVEYOR.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.EAST));
        v.scan();
        h.assertTrue(v.leakPos() != null, "a plain conveyor in the wall should leak");

        // Swapping in an airlock conveyor at the same cell and facing must close the leak while
        // keeping a room volume above zero.
        h.setBlock(wall, ModBlocks.AIRLOCK_CONVEYOR.get().defaultBlockState().setValue(AirlockConveyorBlock.FACING, Direction.EAST));
        v.scan();
        h.assertTrue(v.leakPos() == null && v.volume() > 0, "airlock conveyor must keep the room sealed, leak at " + v.leakPos());

        // it still moves items: feed it from behind (the west face) and it lands in the chest
        IItemHandler in = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(wall), Direction.WEST);
        // Facing EAST, the airlock's back is its WEST face, which is the only side expected to
        // offer an item handler.
        h.assertTrue(in != null, "airlock should accept items from behind");
        // The output face must return no handler, so nothing can be pushed back in against the
        // flow.
        h.assertTrue(h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(wall), Direction.EAST) == null,
                "airlock must not accept items from its output side");
        // Insert with simulate false, so the 16 logs really enter the airlock. The test passes
        // once all 16 are counted in the chest.
        in.insertItem(0, new ItemStack(Items.OAK_LOG, 16), false);

        h.succeedWhen(() -> {
            // A null side asks for the chest's handler without picking a face. The sum covers
            // every slot because the logs may be split over slots.
            IItemHandler chest = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(chestInside), null);
            int n = 0;
            for (int i = 0; i < chest.getSlots(); i++) n += chest.getStackInSlot(i).getCount();
            h.assertTrue(n == 16, "expected 16 logs delivered inside, got " + n);
        });
    }

    // ----------------------------------------------------------------- growing

    /** The lumber machine plants saplings from its input slots in front of itself; only saplings go in. */
    @GameTest(template = T, timeoutTicks = 120)
    public static void lumberMachinePlantsFromSaplingSlots(GameTestHelper h) {
        BlockPos front = new BlockPos(4, 2, 4);
        h.setBlock(front.below(), Blocks.DIRT);
        BlockPos m = new BlockPos(3, 2, 4);
        h.setBlock(m, ModBlocks.LUMBER_MACHINE.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.EAST));
        LumberMachineBlockEntity be = h.getBlockEntity(m);
        be.setOption(LumberMachineBlockEntity.OPT_FERTILIZE, false);
        h.assertTrue(be.isValidInput(new ItemStack(Items.OAK_SAPLING)) && !be.isValidInput(new ItemStack(Items.OAK_LOG)),
                "only saplings go in");
        // Inserted through automation slot 1. The check below reads input slot 0, so automation
        // slot 1 is the same stack as input slot 0, and 3 saplings minus one planted leaves 2.
        be.automationHandler().insertItem(1, new ItemStack(Items.OAK_SAPLING, 3), false);
        be.setRunning(true);

        h.succeedWhen(() -> {
            h.assertBlockPresent(Blocks.OAK_SAPLING, front);
            // Exactly 2 must remain: the machine plants one sapling into the single front cell and
            // no more.
            h.assertTrue(be.inputHandler().getStackInSlot(0).getCount() == 2, "one sapling should have been used");
        });
    }

    // -------------------------------------------------- realistic oxygen tests
    //
    // Tests in the realistic_oxygen batch run with realistic oxygen switched on
    // and with small, fixed rates set in the config.

    /**
     * Turns oxygen mode and realistic oxygen on for the batch and sets the vent
     * output, per-block use and fill rate; the previous config values are saved.
     */
    @BeforeBatch(batch = REALISTIC)
    public static void realisticOn(ServerLevel level) {
        // Both rules have to be on for realistic oxygen to apply. Changing them through the game
        // rules here also affects every other test in the batch.
        level.getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(true, level.getServer());
        level.getGameRules().getRule(ModGameRules.REALISTIC_OXYGEN).set(true, level.getServer());
        // The current config values are saved before the test values are written, so realisticOff
        // can put them back.
        savedVentOut = LBMConfig.REALISTIC_VENT_OUTPUT.get();
        savedPerBlock = LBMConfig.REALISTIC_PER_BLOCK.get();
        savedFill = LBMConfig.REALISTIC_FILL_PER_BLOCK.get();
        // With a vent output of 1.0 and a use of 0.02 per block, one vent supplies 1.0 / 0.02 = 50
        // blocks. realisticBigRoomNeedsMoreVents and oxygenReportShowsTheMath build on that
        // number. A fill of 0.01 per block sets how much air counts as full: 26 cells hold 0.26.
        LBMConfig.REALISTIC_VENT_OUTPUT.set(1.0);
        LBMConfig.REALISTIC_PER_BLOCK.set(0.02);
        LBMConfig.REALISTIC_FILL_PER_BLOCK.set(0.01);
    }

    @AfterBatch(batch = REALISTIC)
    public static void realisticOff(ServerLevel level) {
        // The two rules are set back to false, not to values saved earlier, so after the batch
        // both rules are off.
        level.getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(false, level.getServer());
        level.getGameRules().getRule(ModGameRules.REALISTIC_OXYGEN).set(false, level.getServer());
        // Restores the three saved config values written in realisticOn.
        LBMConfig.REALISTIC_VENT_OUTPUT.set(savedVentOut);
        LBMConfig.REALISTIC_PER_BLOCK.set(savedPerBlock);
        LBMConfig.REALISTIC_FILL_PER_BLOCK.set(savedFill);
    }

    /** A hollow glass box: glass on the outer shell, air inside. */
    private static void glassBox(GameTestHelper h, int x0, int y0, int z0, int x1, int y1, int z1) {
        // The same shell rule as the inline boxes: a cell is glass when any coordinate lies on one
        // of the box's faces, and air otherwise. The bounds are inclusive.
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    boolean shell = x == x0 || x == x1 || y == y0 || y == y1 || z == z0 || z == z1;
                    h.setBlock(new BlockPos(x, y, z), shell ? Blocks.GLASS.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
    }

    /** One vent can only hold a small room - a big hall needs more, and the vent reports how many. */
    @GameTest(template = T, batch = REALISTIC, timeoutTicks = 600)
    public static void realisticBigRoomNeedsMoreVents(GameTestHelper h) {
        // Inside the box: x from 2 to 6, y from 2 to 5 and z from 2 to 6, 5 x 4 x 5 = 100 cells.
        glassBox(h, 1, 1, 1, 7, 6, 7);
        BlockPos ventA = new BlockPos(4, 2, 4);
        h.setBlock(ventA, ModBlocks.OXYGEN_VENT.get());
        h.setBlock(new BlockPos(2, 2, 2), ModBlocks.OXYGEN_GENERATOR.get());
        OxygenGeneratorBlockEntity gen = h.getBlockEntity(new BlockPos(2, 2, 2));
        // The generator is filled straight away so supply is never what stops the room. Only vent
        // throughput is tested.
        gen.fill(20_000);

        // The second vent's spot stays empty until the first check has run. It is placed inside
        // the first step.
        BlockPos ventB = new BlockPos(5, 2, 5);
        h.startSequence()
            .thenExecuteAfter(80, () -> {
                OxygenVentBlockEntity v = h.getBlockEntity(ventA);
                // 100 interior cells minus the vent and the generator gives 98.
                h.assertTrue(v.volume() == 98, "expected 98 air cells, got " + v.volume());
                // With the batch config the room needs 98 x 0.02 = 1.96 per second, while one vent
                // gives 1.0. So one vent cannot hold the pressure.
                h.assertFalse(v.isPressurized(), "one vent (1 O2/s) can't hold a room needing ~2 O2/s");
                h.assertTrue(v.ventsShort() == 1, "should report 1 more vent needed, got " + v.ventsShort());
                // a second vent in the same room adds its own throughput
                h.setBlock(ventB, ModBlocks.OXYGEN_VENT.get());
            })
            .thenExecuteAfter(320, () -> {
                OxygenVentBlockEntity a = h.getBlockEntity(ventA);
                OxygenVentBlockEntity b = h.getBlockEntity(ventB);
                // In a room with several vents one of them leads and holds the room's numbers. The
                // assertions read the leader, whichever of the two it is.
                OxygenVentBlockEntity leader = a.isLeader() ? a : b;
                h.assertTrue(a.isLeader() != b.isLeader(), "exactly one vent should run the room");
                h.assertTrue(leader.ventCount() == 2, "leader should count 2 vents, got " + leader.ventCount());
                // After 320 ticks two vents giving 1.0 each, 2.0 in all, have to cover the 1.96
                // needed and hold the room's pressure.
                h.assertTrue(leader.isPressurized(),
                        "two vents should pressurize the room, pressure=" + leader.pressure());
                // every block in the room is breathable, not just the ones near a vent
                h.assertTrue(OxygenManager.isPressurized(h.getLevel(), h.absolutePos(new BlockPos(3, 4, 3))),
                        "room air should be breathable");
            })
            .thenSucceed();
    }

    /** A storage tank in the wall keeps a small room pressurized. */
    @GameTest(template = T, batch = REALISTIC, timeoutTicks = 300)
    public static void realisticStorageTankFeedsRoom(GameTestHelper h) {
        // A 5x5x5 glass room with 27 interior cells. The vent takes one of them.
        glassBox(h, 1, 1, 1, 5, 5, 5);
        BlockPos vent = new BlockPos(2, 2, 2);
        h.setBlock(vent, ModBlocks.OXYGEN_VENT.get());
        // the tank replaces one wall block
        BlockPos tank = new BlockPos(1, 2, 2);
        // The tank replaces the glass at (1,2,2), so it is part of the shell. The first assertion
        // checks that the room stays sealed with it there.
        h.setBlock(tank, ModBlocks.OXYGEN_STORAGE_TANK.get());
        OxygenStorageTankBlockEntity t = h.getBlockEntity(tank);
        // 5,000 in the tank is the only supply. There is no generator, so any pressure has to come
        // from the tank.
        t.fill(5_000);

        h.succeedWhen(() -> {
            OxygenVentBlockEntity v = h.getBlockEntity(vent);
            h.assertTrue(v.leakPos() == null, "tank in the wall must keep the room sealed");
            h.assertTrue(v.isPressurized(),
                    "a storage tank alone should supply the room, pressure=" + v.pressure());
            // The tank must hold less than it started with, which shows the pressure came from
            // drawing on it.
            h.assertTrue(t.oxygen() < 5_000, "the tank should have been drawn from");
        });
    }

    /** Redstone shuts a room's oxygen off; removing the signal turns it back on. */
    @GameTest(template = T, batch = REALISTIC, timeoutTicks = 400)
    public static void realisticRedstoneSwitchesVentOff(GameTestHelper h) {
        glassBox(h, 1, 1, 1, 5, 5, 5);
        BlockPos vent = new BlockPos(2, 2, 2);
        h.setBlock(vent, ModBlocks.OXYGEN_VENT.get());
        BlockPos tank = new BlockPos(1, 2, 2);
        h.setBlock(tank, ModBlocks.OXYGEN_STORAGE_TANK.get());
        ((OxygenStorageTankBlockEntity) h.getBlockEntity(tank)).fill(5_000);
        // The redstone block placed here later sits right next to the vent at (2,2,2) and powers
        // it.
        BlockPos lever = new BlockPos(2, 2, 3);   // a power source next to the vent

        // getBlockEntity runs again on every call, so each check reads the vent as it is in that
        // tick.
        Supplier<OxygenVentBlockEntity> v = () -> h.getBlockEntity(vent);
        // Adds the vent's pressure, volume, leak and switched-off flag to failure messages.
        Supplier<String> diag = () -> " (pressure=" + v.get().pressure()
                + " sealed volume=" + v.get().volume() + " leak=" + v.get().leakPos()
                + " status=" + v.get().roomSwitchedOff() + ")";

        // Each thenWaitUntil keeps retrying its assertions until they pass, so the three phases
        // (pressurize, switch off, back on) run in order with no fixed waits.
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(v.get().isPressurized() && v.get().comparatorSignal() > 0,
                    "room should pressurize first" + diag.get()))
            .thenExecute(() -> h.setBlock(lever, Blocks.REDSTONE_BLOCK))
            .thenWaitUntil(() -> {
                h.assertTrue(v.get().roomSwitchedOff(), "a redstone signal should switch the room off");
                h.assertFalse(v.get().isPressurized(),
                        "switched-off room must depressurize" + diag.get());
                h.assertTrue(v.get().comparatorSignal() == 0,
                        "comparator should read empty, got " + v.get().comparatorSignal());
            })
            .thenExecute(() -> h.setBlock(lever, Blocks.AIR))
            .thenWaitUntil(() -> h.assertTrue(v.get().isPressurized(),
                    "removing the signal should re-pressurize the room" + diag.get()))
            .thenSucceed();
    }

    // -------------------------------------------------------------- airlocks

    /**
     * A sealed 7x5x5 glass box split by a glass wall at x=5 into a main room and a
     * small chamber; the main room gets a vent and a filled storage tank in its wall.
     * Returns the main room's vent.
     */
    private static BlockPos airlockLayout(GameTestHelper h) {
        // The shell encloses x from 2 to 6, y from 2 to 4 and z from 2 to 4, 45 cells in all.
        glassBox(h, 1, 1, 1, 7, 5, 5);
        // the dividing wall between the main room and the chamber
        for (int y = 2; y <= 4; y++)
            for (int z = 2; z <= 4; z++) h.setBlock(new BlockPos(5, y, z), Blocks.GLASS);
        BlockPos vent = new BlockPos(2, 2, 2);
        // The vent takes one of the main room's 27 cells, leaving the 26 air cells the airlock
        // tests count on.
        h.setBlock(vent, ModBlocks.OXYGEN_VENT.get());
        // The storage tank replaces the shell block at (1,2,2), so it adds no cells to the room
        // and feeds it from the wall.
        h.setBlock(new BlockPos(1, 2, 2), ModBlocks.OXYGEN_STORAGE_TANK.get());
        ((OxygenStorageTankBlockEntity) h.getBlockEntity(new BlockPos(1, 2, 2))).fill(5_000);
        return vent;
    }

    /**
     * Opening a door into an unvented chamber spreads the main room's air over
     * both rooms; closing it again does not bring back the chamber's share, and
     * the vents refill the main room.
     */
    @GameTest(template = T, batch = REALISTIC, timeoutTicks = 400)
    public static void realisticAirlockLosesOnlyTheChambersShare(GameTestHelper h) {
        // Opening the door at (5,3,3) adds that cell and the chamber's 9, 10 in all, so the room
        // grows from 26 to 36 cells.
        BlockPos vent = airlockLayout(h);   // 26 tracked air cells, opening the door adds 10
        BlockPos door = new BlockPos(5, 3, 3);
        // Read from the config while the batch is running, so it is the 0.01 set by realisticOn.
        double perBlock = LBMConfig.REALISTIC_FILL_PER_BLOCK.get();

        Supplier<OxygenVentBlockEntity> v = () -> h.getBlockEntity(vent);

        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(v.get().isPressurized() && v.get().volume() == 26,
                    "main room should pressurize, volume " + v.get().volume()))
            // jump to a full room, then open the door
            .thenExecute(() -> {
                // 26 cells x 0.01 = 0.26 is a full main room. Setting it directly skips waiting
                // for the vents to fill up.
                v.get().setFill(26 * perBlock);
                h.setBlock(door, Blocks.AIR);
            })
            // the door must read as open right away
            .thenExecuteAfter(2, () -> h.assertTrue(v.get().volume() == 36,
                    "opening the door should be noticed right away, volume " + v.get().volume()))
            .thenExecute(() -> {
                // refill, close the door, then open it again with both scans done at once
                v.get().setFill(26 * perBlock);
                // Closing, scanning, opening and scanning again within one tick takes the vent
                // through both changes at once, so no vent refill falls between them.
                h.setBlock(door, Blocks.GLASS);
                v.get().scan();
                h.setBlock(door, Blocks.AIR);
                v.get().scan();
                // the main room's air now spreads over both rooms: 26 of 36
                double p = v.get().pressure();
                // The same 0.26 now spreads over 36 cells that would need 0.36 to be full, so the
                // pressure is 0.26 / 0.36, about 0.722.
                h.assertTrue(Math.abs(p - (26.0 / 36.0)) < 0.02,
                        "air should spread over both rooms: expected ~72%, got " + p);
                h.assertTrue(v.get().isPressurized(),
                        "main room stays breathable (only lost air to the chamber)");
                // closing the door again must NOT bring back what went to the chamber
                h.setBlock(door, Blocks.GLASS);
                // After the door closes the room is back to 26 cells. The expected pressure stays
                // at about 0.722, so the air that went into the chamber is lost and not handed
                // back.
                v.get().scan();
                double after = v.get().pressure();
                h.assertTrue(Math.abs(after - (26.0 / 36.0)) < 0.02,
                        "the chamber's share must not come back by itself: expected ~72%, got " + after);
            })
            // vents refill the main room
            .thenWaitUntil(() -> h.assertTrue(v.get().pressure() > 0.99,
                    "vents should refill the main room, pressure " + v.get().pressure()))
            .thenSucceed();
    }

    /** Two vented rooms that gain a passage merge - the air stays where it was. */
    @GameTest(template = T, batch = REALISTIC, timeoutTicks = 400)
    public static void realisticMergingVentedRoomsKeepsTheAir(GameTestHelper h) {
        // The main room has 26 air cells. The second vent goes in at (6,2,2) inside the chamber,
        // leaving the chamber 8 air cells.
        BlockPos vent = airlockLayout(h);          // main room, 26 air cells
        BlockPos chamberVent = new BlockPos(6, 2, 2);
        h.setBlock(chamberVent, ModBlocks.OXYGEN_VENT.get());
        BlockPos door = new BlockPos(5, 3, 3);
        double perBlock = LBMConfig.REALISTIC_FILL_PER_BLOCK.get();

        Supplier<OxygenVentBlockEntity> main = () -> h.getBlockEntity(vent);
        Supplier<OxygenVentBlockEntity> cham = () -> h.getBlockEntity(chamberVent);

        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(main.get().isPressurized(), "main room should pressurize"))
            .thenExecute(() -> {
                // The main room is made full at 26 x 0.01 = 0.26 before the wall opens.
                main.get().setFill(26 * perBlock);   // the main room is full
                h.setBlock(door, Blocks.AIR);
                // The scans run main, chamber, main within one tick, so both vents have seen the
                // joined room before the leader check.
                main.get().scan();
                cham.get().scan();
                main.get().scan();
                OxygenVentBlockEntity leader = main.get().isLeader() ? main.get() : cham.get();
                h.assertTrue(main.get().isLeader() != cham.get().isLeader(),
                        "one vent runs the merged room");
                // 26 main cells, 8 chamber cells and the 1 door cell make 35.
                h.assertTrue(leader.volume() == 35, "merged volume 35, got " + leader.volume());
                // the main room's air survives the merge
                double p = leader.pressure();
                // Only the main room's 0.26 is carried into the joined room, which would need 0.35
                // to be full, giving 26/35, about 0.743. The chamber had not been filled before
                // the merge.
                h.assertTrue(Math.abs(p - (26.0 / 35.0)) < 0.02,
                        "merged room must keep the main room's air: expected ~74%, got " + p);
            })
            .thenSucceed();
    }

    /**
     * Adds up the counts of every stack in a container that matches the predicate. A missing
     * handler counts as 0, so a check done before the container exists fails cleanly and does not
     * throw.
     */
    private static int countIn(GameTestHelper h, BlockPos chest, Predicate<ItemStack> what) {
        IItemHandler c = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(chest), null);
        int n = 0;
        if (c != null)
            for (int i = 0; i < c.getSlots(); i++)
                if (what.test(c.getStackInSlot(i))) n += c.getStackInSlot(i).getCount();
        return n;
    }

    /**
     * Saplings, apples and sticks pushed by the lumber machine onto a row of belts
     * must reach the chest at the end of the belts and not be pulled back by the
     * machine.
     */
    @GameTest(template = T, timeoutTicks = 1600, skyAccess = true)
    public static void lumberSaplingsTravelOnBeltsPastTheMachine(GameTestHelper h) {
        // a little grass plot
        for (int x = 0; x <= 8; x++)
            for (int z = 0; z <= 8; z++) h.setBlock(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK);
        // The sapling sits in the machine's front cell at (4,1,4) and stands on the grass floor.
        h.setBlock(new BlockPos(4, 1, 4), Blocks.OAK_SAPLING);   // just in front of the machine
        BlockPos m = new BlockPos(3, 1, 4);
        h.setBlock(m, ModBlocks.LUMBER_MACHINE.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.EAST));
        // Three belts facing SOUTH run from z=5 to z=7 next to the machine at x=3 and end at the
        // chest at z=8.
        for (int z = 5; z <= 7; z++)
            h.setBlock(new BlockPos(3, 1, z),
                    ModBlocks.CONVEYOR.get().defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
        BlockPos chest = new BlockPos(3, 1, 8);
        h.setBlock(chest, Blocks.CHEST);

        LumberMachineBlockEntity be = h.getBlockEntity(m);
        // Four more saplings go into the machine's input, so it can plant again after cutting the
        // first tree.
        be.inputHandler().insertItem(0, new ItemStack(Items.OAK_SAPLING, 4), false);
        be.setRunning(true);

        h.succeedWhen(() -> {
            // Counts saplings, apples and sticks together. Any one of them reaching the chest
            // shows that what the machine pushes onto the belts travels on to the end.
            int bio = countIn(h, chest, s -> s.is(Items.OAK_SAPLING) || s.is(Items.APPLE) || s.is(Items.STICK));
            h.assertTrue(bio > 0, "saplings/apples/sticks should ride the belt into the chest (not be pulled back by the machine)");
        });
    }

    // --------------------------------------------------------------- sorters

    /**
     * The sorter takes items from behind and sends each one out the LEFT when it
     * matches the rule, out the FRONT otherwise.
     */
    @GameTest(template = T, timeoutTicks = 100)
    public static void sorterSendsBiomassLeftAndTheRestStraight(GameTestHelper h) {
        BlockPos s = new BlockPos(3, 1, 4);
        h.setBlock(s, ModBlocks.SORTER.get().defaultBlockState().setValue(SorterBlock.FACING, Direction.EAST));
        BlockPos straight = new BlockPos(4, 1, 4);   // to the FRONT
        // Facing EAST, the sorter's left is north, so the left chest is at z=3 and the front chest
        // at x=4.
        BlockPos left = new BlockPos(3, 1, 3);       // to the LEFT (facing east -> north side)
        h.setBlock(straight, Blocks.CHEST);
        h.setBlock(left, Blocks.CHEST);
        SorterBlockEntity be = h.getBlockEntity(s);
        // With biomass matching on, the saplings count as matches and turn left, while the logs
        // count as others and go straight on.
        be.setMatchBiomass(true);

        // items come in from behind
        IItemHandler in = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(s), Direction.WEST);
        h.assertTrue(in != null, "sorter takes items from behind");
        h.assertTrue(h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(s), Direction.EAST) == null,
                "not from the front");

        // feed it while the test runs
        int[] sent = {0};
        // Inserts one item per tick and counts only inserts that left nothing over, so the 20
        // items (10 saplings, 10 logs, alternating) all go in even while the sorter is still busy.
        h.onEachTick(() -> {
            if (sent[0] < 20 && in.insertItem(0,
                    new ItemStack(sent[0] % 2 == 0 ? Items.OAK_SAPLING : Items.OAK_LOG), false).isEmpty())
                sent[0]++;
        });

        h.succeedWhen(() -> {
            // The counts only have to reach 5, so the test passes once the sorting is clearly
            // right, without waiting for all 10 of each.
            h.assertTrue(countIn(h, left, x -> x.is(Items.OAK_SAPLING)) >= 5, "saplings should turn left");
            h.assertTrue(countIn(h, left, x -> x.is(Items.OAK_LOG)) == 0, "logs must not turn");
            h.assertTrue(countIn(h, straight, x -> x.is(Items.OAK_LOG)) >= 5, "logs should go straight on");
            h.assertTrue(countIn(h, straight, x -> x.is(Items.OAK_SAPLING)) == 0, "saplings must not go straight");
        });
    }

    // -------------------------------------------------------- oxygen fairness

    /**
     * A respawning player gets a short, counting-down reserve of emergency air,
     * and never a suit or items.
     */
    @GameTest(template = T, batch = REALISTIC, timeoutTicks = 100)
    public static void respawnGivesEmergencyAirOnly(GameTestHelper h) {
        // A real server player is needed because the breathing and grace code works on
        // ServerPlayer.
        ServerPlayer p = survivalMockPlayer(h);

        // with an empty inventory the air runs out
        p.getInventory().clearContent();
        // The air supply starts full so that any drop after one breathing step shows the air
        // outside cannot be breathed.
        p.setAirSupply(p.getMaxAirSupply());
        // One call through NeoForge's breathing hook, which the test expects to take air away from
        // a player without a suit outside a room.
        CommonHooks.onLivingBreathe(p, 1, 4);
        h.assertTrue(p.getAirSupply() < p.getMaxAirSupply(), "without a suit the air is unbreathable");

        // the respawn starts the grace period instead of handing out gear
        OxygenEvents.startGrace(p);
        // graceTicks is compared against the configured grace time in seconds times 20 ticks per
        // second, so it must be above zero and no longer than that.
        int grace = OxygenEvents.graceTicks(p);
        h.assertTrue(grace > 0 && grace <= LBMConfig.RESPAWN_GRACE_SECONDS.get() * 20,
                "emergency air should start, got " + grace);

        // during the grace period the player can breathe without a suit
        p.setAirSupply(p.getMaxAirSupply());
        // Forty breathing steps during the grace time must leave the air supply full, not just
        // slow its loss.
        for (int i = 0; i < 40; i++) CommonHooks.onLivingBreathe(p, 1, 4);
        h.assertTrue(p.getAirSupply() == p.getMaxAirSupply(), "emergency air lets you breathe without a suit");

        // and nothing was given: the inventory is still empty
        h.assertTrue(p.getInventory().isEmpty(), "no free suit or items are handed out");

        // it is temporary: after one more second it is down
        h.runAfterDelay(20, () -> {
            // One second (20 ticks) later the ticks left must be fewer than at the start, so the
            // grace time counts down on its own.
            h.assertTrue(OxygenEvents.graceTicks(p) < grace, "emergency air counts down");
            // A player joined by survivalMockPlayer stays on the player list until it is removed,
            // so it is taken off before succeeding.
            h.getLevel().getServer().getPlayerList().remove(p);
            h.succeed();
        });
    }

    // ------------------------------------------------------------ mock player

    /** A survival player joined to the server through an in-memory connection. */
    private static ServerPlayer survivalMockPlayer(GameTestHelper h) {
        // Each call makes a new random UUID, so several of these players never share an identity,
        // an economy balance or ownership records.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "test-survivor");
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        // An anonymous subclass forces spectator and creative checks to false, so the mod's
        // survival rules apply to this player whatever the game mode says.
        ServerPlayer player = new ServerPlayer(h.getLevel().getServer(), h.getLevel(), cookie.gameProfile(),
                cookie.clientInformation()) {
            @Override public boolean isSpectator() { return false; }
            @Override public boolean isCreative() { return false; }
        };
        // A server-bound Connection wrapped in a Netty EmbeddedChannel. Building the channel with
        // the connection as a handler activates it, so the player can be sent packets without any
        // socket.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        // placeNewPlayer joins the player to the server like a real login, which is why callers
        // must remove it from the player list when they are done.
        h.getLevel().getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        return player;
    }

    // -------------------------------------------- sorter beside an airlock

    /**
     * An airlock feeds a sorter that faces another way; while nothing on the left
     * takes items the sorter reports it, and once a chest is there items are sorted.
     */
    @GameTest(template = T, timeoutTicks = 200)
    public static void airlockFeedsSorterFacingAnotherWay(GameTestHelper h) {
        // Facing EAST at (2,1,4), the airlock outputs into the sorter at (3,1,4), and it does so
        // through the sorter's west face.
        BlockPos airlock = new BlockPos(2, 1, 4);   // inserts eastwards into the sorter
        BlockPos sorter = new BlockPos(3, 1, 4);
        h.setBlock(airlock, ModBlocks.AIRLOCK_CONVEYOR.get().defaultBlockState().setValue(AirlockConveyorBlock.FACING, Direction.EAST));
        // Facing SOUTH, the sorter's front is (3,1,5) and its left is east, at (4,1,4). The
        // airlock feeds its right-hand side.
        h.setBlock(sorter, ModBlocks.SORTER.get().defaultBlockState().setValue(SorterBlock.FACING, Direction.SOUTH));
        SorterBlockEntity s = h.getBlockEntity(sorter);
        s.setMatchBiomass(true);

        // the straight-on chest is there from the start
        BlockPos straight = new BlockPos(3, 1, 5);
        // The left cell starts empty and is filled with a chest only in the second step of the
        // sequence.
        BlockPos left = new BlockPos(4, 1, 4);
        h.setBlock(straight, Blocks.CHEST);
        // left is empty: the sorter must say so instead of silently swallowing items

        IItemHandler in = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(airlock), Direction.WEST);
        int[] sent = {0};
        // Ten items alternate between saplings and logs: 5 of each. Only inserts that left nothing
        // over are counted.
        h.onEachTick(() -> {
            if (sent[0] < 10 && in.insertItem(0, new ItemStack(sent[0] % 2 == 0 ? Items.OAK_SAPLING : Items.OAK_LOG), false).isEmpty())
                sent[0]++;
        });

        // Waits until the sorter reports state 2, the state the test reads as nothing on the left
        // taking items, then adds the left chest and waits for the items to arrive.
        h.startSequence()
            // while the left side is empty the sorter reports that nothing accepts items
            .thenWaitUntil(() -> h.assertTrue(s.state() == SorterBlockEntity.NO_TARGET_MATCH,
                    "sorter should report that nothing on the left takes items, state " + s.state()))
            // open it up (a chest accepts the left items)
            .thenExecute(() -> h.setBlock(left, Blocks.CHEST))
            .thenWaitUntil(() -> {
                // Exact counts: every sapling that waited while the left side was empty must still
                // arrive, and none may be lost.
                h.assertTrue(countIn(h, left, x -> x.is(Items.OAK_SAPLING)) == 5, "5 saplings should turn left");
                h.assertTrue(countIn(h, straight, x -> x.is(Items.OAK_LOG)) == 5, "5 logs should go straight on");
            })
            .thenSucceed();
    }

    // -------------------------------------------------------------- sorter sides

    /**
     * Each side is configurable - input, filtered out or off. With no Filtered-out
     * face left the sorter reports it.
     */
    @GameTest(template = T, timeoutTicks = 200)
    public static void sorterSidesAreConfigurable(GameTestHelper h) {
        // Facing EAST: left is NORTH, right is SOUTH, front is EAST and behind is WEST.
        BlockPos s = new BlockPos(3, 1, 4);
        h.setBlock(s, ModBlocks.SORTER.get().defaultBlockState().setValue(SorterBlock.FACING, Direction.EAST));
        SorterBlockEntity be = h.getBlockEntity(s);
        be.setMatchBiomass(true);

        // left off, right sends what is filtered out
        be.setMode(SorterBlockEntity.Face.LEFT, SorterBlockEntity.Mode.OFF);
        // The right face is set to MATCH, which makes it an output for matching items. Like the
        // Off face, it must give no item handler.
        be.setMode(SorterBlockEntity.Face.RIGHT, SorterBlockEntity.Mode.MATCH);
        h.assertTrue(h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(s), Direction.NORTH) == null,
                "an Off face must refuse items");
        h.assertTrue(h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(s), Direction.SOUTH) == null,
                "an output face must refuse items");

        // chests on the right and in front
        BlockPos right = new BlockPos(3, 1, 5);
        BlockPos front = new BlockPos(4, 1, 4);
        h.setBlock(right, Blocks.CHEST);
        h.setBlock(front, Blocks.CHEST);
        IItemHandler in = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(s), Direction.WEST);
        // Eight saplings go in from behind. With biomass matching on, all of them match and must
        // leave through the right face.
        in.insertItem(0, new ItemStack(Items.OAK_SAPLING, 8), false);   // everything filtered out

        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(countIn(h, right, x -> x.is(Items.OAK_SAPLING)) == 8,
                    "saplings should leave through the right face"))
            // make the right face an input too: nothing is left to send matching items to
            .thenExecute(() -> {
                // Turning the right face into an input leaves no face to send matches to. The
                // sapling pushed in next makes the sorter report state 5, which the message calls
                // having no Filtered-out face.
                be.setMode(SorterBlockEntity.Face.RIGHT, SorterBlockEntity.Mode.INPUT);
                in.insertItem(0, new ItemStack(Items.OAK_SAPLING, 1), false);
            })
            .thenWaitUntil(() -> h.assertTrue(be.state() == SorterBlockEntity.NO_SIDE_MATCH,
                    "with no Filtered-out face the sorter should say so, state " + be.state()))
            .thenSucceed();
    }

    // ------------------------------------------------------- upgrade multiplier

    /**
     * Speed Upgrades multiply a generator's output by Fibonacci numbers, up to 10
     * levels; only Speed Upgrades fit.
     */
    @GameTest(template = T, batch = REALISTIC, timeoutTicks = 200)
    public static void realisticSpeedUpgradesRaiseGeneratorOutput(GameTestHelper h) {
        BlockPos g = new BlockPos(3, 1, 3);
        h.setBlock(g, ModBlocks.OXYGEN_GENERATOR.get());
        OxygenGeneratorBlockEntity gen = h.getBlockEntity(g);
        // A simulated insert that returns the whole stack means the slot refuses logs.
        h.assertTrue(gen.upgrades().insertItem(0, new ItemStack(Items.OAK_LOG), true).getCount() == 1,
                "only Speed Upgrades fit");
        gen.upgrades().insertItem(0, new ItemStack(ModItems.SPEED_UPGRADE.get(), 2), false);
        // Two levels are already in the slot and 12 more are offered. Only 8 fit before reaching
        // 10 levels, so 4 are handed back.
        h.assertTrue(gen.upgrades().insertItem(0, new ItemStack(ModItems.SPEED_UPGRADE.get(), 12), false)
                .getCount() == 4, "at most 10 Speed Upgrade levels");
        double base = LBMConfig.REALISTIC_GENERATOR_OUTPUT.get();
        // Ten levels must give 144 times the configured base output, within floating-point error.
        h.assertTrue(Math.abs(gen.maxRate() - base * 144.0) < 1.0E-6, "10 levels = x144, got " + gen.maxRate());
        // The multiplier for level n is the (n+1)th number of the series 1, 2, 3, 5, 8 and so on,
        // so level 0 gives x1 and level 10 gives x144.
        int[] fib = {1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144};
        for (int lv = 0; lv <= 10; lv++)
            h.assertTrue(OxygenGeneratorBlockEntity.upgradeMultiplier(lv) == fib[lv],
                    "level " + lv + " should be x" + fib[lv] + ", got "
                            + OxygenGeneratorBlockEntity.upgradeMultiplier(lv));

        // back down to 2 levels, then let it run on biomass
        gen.upgrades().extractItem(0, 8, false);
        // Taking 8 out leaves 2 levels, which the series gives as x3.
        h.assertTrue(Math.abs(gen.maxRate() - base * 3.0) < 1.0E-6, "2 levels = x3, got " + gen.maxRate());
        // A full stack of saplings as biomass, so fuel never runs out during the timed window.
        gen.biomass().insertItem(0, new ItemStack(Items.OAK_SAPLING, 64), false);
        h.runAfterDelay(110L, () -> {
            // 110 ticks is about 5.5 seconds. The limits allow 6 seconds of output plus 1, at the
            // upgraded rate as the top and at the plain base rate as the bottom, so the result
            // must lie between them.
            double upgradedMax = gen.maxRate() * 6.0 + 1.0;
            double plainMax = base * 6.0 + 1.0;
            h.assertTrue(gen.oxygen() > plainMax && gen.oxygen() <= upgradedMax,
                    "~5 s with 2 upgrades should make more than " + plainMax + " and at most " + upgradedMax
                            + ", got " + gen.oxygen());
            h.succeed();
        });
    }

    // ----------------------------------------------------------- sorter input

    /**
     * A sorter side that an airlock pushes into switches to Input, and the items
     * pass on through the sorter.
     */
    @GameTest(template = T, timeoutTicks = 200)
    public static void airlockBesideSorterFeedsItsSide(GameTestHelper h) {
        BlockPos s = new BlockPos(3, 1, 4);
        h.setBlock(s, ModBlocks.SORTER.get().defaultBlockState().setValue(SorterBlock.FACING, Direction.EAST));
        SorterBlockEntity be = h.getBlockEntity(s);
        // A new sorter's left face starts as MATCH, so the change on the next lines comes from the
        // airlock alone.
        h.assertTrue(be.mode(SorterBlockEntity.Face.LEFT) == SorterBlockEntity.Mode.MATCH,
                "left starts as Filtered out");

        // an airlock pushes INTO the sorter from its left side (facing south, into the sorter)
        BlockPos airlock = new BlockPos(3, 1, 3);
        // At (3,1,3) facing SOUTH, the airlock outputs into the sorter's north face, which is its
        // left because the sorter faces EAST.
        h.setBlock(airlock, ModBlocks.AIRLOCK_CONVEYOR.get().defaultBlockState().setValue(AirlockConveyorBlock.FACING, Direction.SOUTH));
        // Checked right after setBlock, so the face switches when the airlock is placed and not on
        // a later tick.
        h.assertTrue(be.mode(SorterBlockEntity.Face.LEFT) == SorterBlockEntity.Mode.INPUT,
                "a side something pushes into should switch to Input, got " + be.mode(SorterBlockEntity.Face.LEFT));

        // items fed into the airlock reach the front chest
        BlockPos front = new BlockPos(4, 1, 4);
        h.setBlock(front, Blocks.CHEST);
        // The airlock's NORTH face is behind it when it faces SOUTH. The logs follow the airlock,
        // then the sorter, then the front chest at (4,1,4).
        h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(airlock), Direction.NORTH)
                .insertItem(0, new ItemStack(Items.OAK_LOG, 8), false);
        h.succeedWhen(() -> h.assertTrue(countIn(h, front, x -> x.is(Items.OAK_LOG)) == 8,
                "logs should go airlock -> sorter -> chest"));
    }

    // ----------------------------------------------- sorter beside an airlock

    /**
     * An airlock beside a sorter that points AWAY from it keeps that side an
     * output, and the sorter feeds it.
     */
    @GameTest(template = T, timeoutTicks = 200)
    public static void sorterFeedsAnAirlockBesideIt(GameTestHelper h) {
        BlockPos s = new BlockPos(2, 1, 4);
        h.setBlock(s, ModBlocks.SORTER.get().defaultBlockState().setValue(SorterBlock.FACING, Direction.EAST));
        SorterBlockEntity be = h.getBlockEntity(s);
        be.setMatchBiomass(true);

        // an airlock on the sorter's left side, pointing north away from it, into a chest
        BlockPos airlock = new BlockPos(2, 1, 3);
        BlockPos chest = new BlockPos(2, 1, 2);
        // Facing NORTH, the airlock at (2,1,3) has its back against the sorter and outputs into
        // the chest at (2,1,2).
        h.setBlock(airlock, ModBlocks.AIRLOCK_CONVEYOR.get().defaultBlockState().setValue(AirlockConveyorBlock.FACING, Direction.NORTH));
        h.setBlock(chest, Blocks.CHEST);

        // an airlock POINTING AWAY keeps that side an output
        h.assertTrue(be.mode(SorterBlockEntity.Face.LEFT) == SorterBlockEntity.Mode.MATCH,
                "an airlock pointing away must not turn the output into an input");

        // Eight saplings from behind, all matching, go out the left face into the airlock and on
        // into the chest.
        h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(s), Direction.WEST)
                .insertItem(0, new ItemStack(Items.OAK_SAPLING, 8), false);
        h.succeedWhen(() -> h.assertTrue(countIn(h, chest, x -> x.is(Items.OAK_SAPLING)) == 8,
                "saplings should go sorter -> airlock -> chest"));
    }

    // ---------------------------------------------- tool tiers set machine speed

    /**
     * A machine runs faster with a better tool: a pickaxe or axe sets its base
     * speed by material tier, and Efficiency adds on top.
     */
    @GameTest(template = T)
    public static void toolTierAndEfficiencySetMachineSpeed(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // The expected speeds line up with the tools array: an empty hand gives 0.5, then wood 1,
        // stone 1.5, iron 2, gold 2.5, diamond 3 and netherite 4.
        double[] expect = {0.5, 1, 1.5, 2, 2.5, 3, 4};
        ItemStack[] tools = {
                ItemStack.EMPTY, new ItemStack(Items.WOODEN_PICKAXE), new ItemStack(Items.STONE_PICKAXE),
                new ItemStack(Items.IRON_PICKAXE), new ItemStack(Items.GOLDEN_PICKAXE),
                new ItemStack(Items.DIAMOND_PICKAXE), new ItemStack(Items.NETHERITE_PICKAXE)
        };
        for (int i = 0; i < tools.length; i++) {
            double got = MachineHelper.toolSpeed(level, tools[i]);
            // Compared within 1e-9 because the speeds are doubles built from sums and products.
            h.assertTrue(Math.abs(got - expect[i]) < 1.0E-9,
                    "tier " + i + " should be " + expect[i] + "x, got " + got);
        }
        // axes count the same
        h.assertTrue(Math.abs(MachineHelper.toolSpeed(level, new ItemStack(Items.IRON_AXE)) - 2.0) < 1.0E-9,
                "axes use the same tiers");
        // Efficiency V on netherite: 9x
        ItemStack fast = new ItemStack(Items.NETHERITE_PICKAXE);
        // Netherite alone gives 4, so the asserted 9 leaves 5 added for Efficiency V.
        fast.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.EFFICIENCY), 5);
        h.assertTrue(Math.abs(MachineHelper.toolSpeed(level, fast) - 9.0) < 1.0E-9,
                "netherite + Efficiency V = 9x, got " + MachineHelper.toolSpeed(level, fast));
        h.succeed();
    }

    /**
     * The lumber machine takes spare axes from a Tool Crate beside it, and the
     * crate only takes tools.
     */
    @GameTest(template = T, timeoutTicks = 600)
    public static void lumberMachineTakesSpareAxesFromToolCrate(GameTestHelper h) {
        BlockPos base = new BlockPos(4, 1, 4);
        // The trunk stands on the template floor from y=1 to y=4 at x=4, in front of the machine.
        for (int y = 1; y <= 4; y++) h.setBlock(base.atY(y), Blocks.OAK_LOG);
        BlockPos m = new BlockPos(3, 1, 4);
        // The crate stands behind the machine at x=2, touching it, so the machine can reach it for
        // spare tools.
        BlockPos crate = new BlockPos(2, 1, 4);
        h.setBlock(m, ModBlocks.LUMBER_MACHINE.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.EAST));
        h.setBlock(crate, ModBlocks.TOOL_CRATE.get());
        ToolCrateBlockEntity c = h.getBlockEntity(crate);
        // A simulated insert that hands back the whole log means the crate refuses anything that
        // is not a tool.
        h.assertTrue(c.tools().insertItem(0, new ItemStack(Items.OAK_LOG), true).getCount() == 1,
                "the crate only takes tools");
        c.tools().insertItem(0, new ItemStack(Items.WOODEN_AXE), false);
        c.tools().insertItem(1, new ItemStack(Items.WOODEN_AXE), false);

        LumberMachineBlockEntity be = h.getBlockEntity(m);
        ItemStack worn = new ItemStack(Items.WOODEN_AXE);
        // One damage point short of its maximum, so the axe breaks on its first cut and the
        // machine has to get a spare to finish the trunk.
        worn.setDamageValue(worn.getMaxDamage() - 1);   // worn out on the first cut
        be.toolHandler().setStackInSlot(0, worn);
        be.setRunning(true);

        h.succeedWhen(() -> {
            for (int y = 1; y <= 4; y++) h.assertBlockNotPresent(Blocks.OAK_LOG, base.atY(y));
            // The tool slot must hold an axe that has taken damage. The worn one broke, so this
            // must be a spare that has been used.
            h.assertTrue(!be.toolStack().isEmpty() && be.toolStack().getDamageValue() > 0,
                    "a spare axe should have been taken and used");
            // Two spares went in and exactly one must be left, so the machine takes a single axe
            // at a time.
            h.assertTrue(countIn(h, crate, x -> x.is(Items.WOODEN_AXE)) == 1, "one spare left in the crate");
            h.assertTrue(countIn(h, crate, x -> x.is(Items.OAK_LOG)) == 0, "logs must not go into the crate");
        });
    }

    /**
     * With the last tool gone the machine says so in its status line instead of
     * sitting silently on a block it can still see.
     */
    @GameTest(template = T, timeoutTicks = 200)
    public static void machineReportsWhenOutOfTools(GameTestHelper h) {
        BlockPos m = new BlockPos(4, 3, 4);
        // A 3x3 layer of stone under a miner at (4,3,4) gives it blocks it can see but cannot dig
        // once the tool is gone.
        for (int x = 3; x <= 5; x++)
            for (int z = 3; z <= 5; z++) h.setBlock(new BlockPos(x, 2, z), Blocks.STONE);
        h.setBlock(m, ModBlocks.MINER.get().defaultBlockState());
        MinerBlockEntity be = h.getBlockEntity(m);
        ItemStack worn = new ItemStack(Items.WOODEN_PICKAXE);
        // The same one-use wear as in the Tool Crate test. There is no spare, so the miner ends up
        // with no tool.
        worn.setDamageValue(worn.getMaxDamage() - 1);
        be.toolHandler().setStackInSlot(0, worn);
        be.setRunning(true);

        h.succeedWhen(() -> {
            h.assertTrue(be.outOfTools(), "the pickaxe should break and leave the miner without a tool");
            // The status text must mention a pickaxe, so the player can tell from the status what
            // the miner needs.
            h.assertTrue(be.status().getString().contains("pickaxe"),
                    "status should say it needs a pickaxe, got: " + be.status().getString());
        });
    }

    // ----------------------------------------------------------- enchantments

    private static ItemStack enchanted(GameTestHelper h, Item item, ResourceKey<Enchantment> ench, int lvl) {
        // Enchants a fresh stack with a key looked up in the level's enchantment registry.
        // getOrThrow fails if the key is not registered.
        ItemStack s = new ItemStack(item);
        s.enchant(h.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ench), lvl);
        return s;
    }

    /**
     * The sentry hits harder with the weapon it was given - Sharpness adds its
     * bonus on top of the base, and Smite does nothing to anything that is not
     * undead.
     */
    @GameTest(template = T)
    public static void sentryUsesWeaponEnchantments(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        Zombie zombie = h.spawn(EntityType.ZOMBIE, new BlockPos(2, 1, 2));
        Spider spider = h.spawn(EntityType.SPIDER, new BlockPos(6, 1, 6));
        FakePlayer fp = MachineHelper.fakePlayer(level, h.absolutePos(new BlockPos(4, 1, 4)), ItemStack.EMPTY);
        // One player-attack source from a machine's fake player is used for every reading, so only
        // the weapon and the target change between them.
        DamageSource src = level.damageSources().playerAttack(fp);

        // damageAgainst is asked for each case without anything being hit, so the readings compare
        // the computed damage numbers directly.
        float plain = SentryBlockEntity.damageAgainst(level, new ItemStack(Items.IRON_SWORD), zombie, src);
        float sharp = SentryBlockEntity.damageAgainst(level,
                enchanted(h, Items.IRON_SWORD, Enchantments.SHARPNESS, 5), zombie, src);
        ItemStack smite = enchanted(h, Items.IRON_SWORD, Enchantments.SMITE, 5);
        float smiteZombie = SentryBlockEntity.damageAgainst(level, smite, zombie, src);
        float smiteSpider = SentryBlockEntity.damageAgainst(level, smite, spider, src);

        h.assertTrue(sharp > plain, "Sharpness should add damage: " + plain + " -> " + sharp);
        h.assertTrue(smiteZombie > sharp, "Smite V should beat Sharpness V against undead: " + smiteZombie);
        // Smite against a spider has to equal the plain sword within 1e-4, since the bonus applies
        // only to undead.
        h.assertTrue(Math.abs(smiteSpider - plain) < 1.0E-4,
                "Smite does nothing to a spider: " + smiteSpider + " vs " + plain);
        // Both mobs are removed before succeeding so they do not linger in the template after the
        // test.
        zombie.discard();
        spider.discard();
        h.succeed();
    }

    /** Each tank size comes empty and holds more oxygen than the one before. */
    @GameTest(template = T)
    public static void biggerOxygenTanksHoldMore(GameTestHelper h) {
        Item[] items = {ModItems.OXYGEN_TANK.get(), ModItems.LARGE_OXYGEN_TANK.get(), ModItems.HUGE_OXYGEN_TANK.get()};
        int[] caps = {LBMConfig.TANK_CAPACITY.get(), LBMConfig.LARGE_TANK_CAPACITY.get(), LBMConfig.HUGE_TANK_CAPACITY.get()};
        for (int i = 0; i < items.length; i++) {
            ItemStack tank = new ItemStack(items[i]);
            h.assertTrue(OxygenTankItem.contents(tank).amount() == 0, items[i] + " should come empty");
            // Asks for far more than any tank holds. fill returns the amount it took, which has to
            // equal that size's configured capacity.
            int got = OxygenTankItem.fill(tank, 1_000_000);
            h.assertTrue(got == caps[i] && OxygenTankItem.contents(tank).amount() == caps[i],
                    items[i] + " should fill to " + caps[i] + ", got " + got);
        }
        // Checks that the configured capacities themselves grow with tank size.
        h.assertTrue(caps[0] < caps[1] && caps[1] < caps[2], "each size holds more");
        h.succeed();
    }

    /** Shift-click in the silo UI moves biomass in and leaves everything else alone. */
    @GameTest(template = T)
    public static void biomassSiloMenuShiftClicksBiomassOnly(GameTestHelper h) {
        BlockPos pos = new BlockPos(3, 1, 3);
        h.setBlock(pos, ModBlocks.BIOMASS_SILO.get());
        BiomassSiloBlockEntity silo = h.getBlockEntity(pos);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().setItem(9, new ItemStack(Items.OAK_SAPLING, 32));
        player.getInventory().setItem(10, new ItemStack(Items.OAK_LOG, 16));

        BiomassSiloMenu menu = new BiomassSiloMenu(0, player.getInventory(), silo);
        // The silo's slots come first in the menu, 6 rows of 9, so menu index 54 is the player's
        // inventory slot 9 (first grid slot) and 55 is slot 10.
        int base = BiomassSiloBlockEntity.SLOTS;   // player part: grid first, then the hotbar
        menu.quickMoveStack(player, base);
        menu.quickMoveStack(player, base + 1);

        int saplings = 0, logs = 0;
        for (int i = 0; i < silo.items().getSlots(); i++) {
            if (silo.items().getStackInSlot(i).is(Items.OAK_SAPLING)) saplings += silo.items().getStackInSlot(i).getCount();
            // Counts stacks, not items, for logs. Any log stack in the silo makes the check fail.
            if (silo.items().getStackInSlot(i).is(Items.OAK_LOG)) logs++;
        }
        h.assertTrue(saplings == 32, "shift-click should move the saplings in, got " + saplings);
        h.assertTrue(logs == 0 && player.getInventory().getItem(10).getCount() == 16,
                "logs must stay in the player's inventory");
        h.succeed();
    }

    // --------------------------------------------------------------- trade stall

    /** Selling takes the item and pays the stall owner; buying takes the money and delivers. */
    @GameTest(template = T)
    public static void tradeStallSellsAndBuysBetweenPlayers(GameTestHelper h) {
        MinecraftServer server = h.getLevel().getServer();
        BlockPos pos = new BlockPos(3, 1, 3);
        h.setBlock(pos, ModBlocks.TRADE_STALL.get());
        TradeStallBlockEntity stall = h.getBlockEntity(pos);

        UUID owner = UUID.randomUUID();
        stall.setOwner(owner, "Alice");
        // Amounts are stored so that 10_000L is $10, so 5_000L is $5.
        Economy.set(server, owner, 5_000L);
        stall.stock().insertItem(0, new ItemStack(Items.OAK_LOG, 32), false);
        stall.templates().setItem(0, new ItemStack(Items.OAK_LOG));
        // Offer 0 sells 16 logs for 10_000.
        stall.setOffer(0, 16, 10_000L);   // 16 logs for $10
        stall.templates().setItem(1, new ItemStack(Items.WHEAT));
        stall.setOffer(1, 8, 4_000L);     // 8 wheat for $4
        // Offer 1 is switched to buying, so the owner pays for 8 wheat at 4_000.
        stall.setBuying(1, true);         // ...bought from other players

        ServerPlayer customer = survivalMockPlayer(h);
        customer.getInventory().clearContent();
        // 25_000 buys two batches of logs at 10_000 and leaves 5_000.
        Economy.set(server, customer.getUUID(), 25_000L);

        // buying: two batches leave the stock, a third finds it empty
        h.assertTrue(stall.trade(customer, 0, 1) == TradeStallBlockEntity.Result.OK, "first purchase");
        h.assertTrue(stall.trade(customer, 0, 1) == TradeStallBlockEntity.Result.OK, "second purchase");
        // 32 logs in stock cover two batches of 16, so the third call finds the stock empty.
        h.assertTrue(stall.trade(customer, 0, 1) == TradeStallBlockEntity.Result.NO_STOCK, "out of stock after 32 logs");
        int logs = 0;
        for (ItemStack it : customer.getInventory().items) if (it.is(Items.OAK_LOG)) logs += it.getCount();
        h.assertTrue(logs == 32, "customer should have 32 logs, got " + logs);
        // The customer paid 2 x 10_000 and has 25_000 - 20_000 = 5_000 left. The owner went from
        // 5_000 up to 25_000.
        h.assertTrue(Economy.balance(server, customer.getUUID()) == 5_000L, "customer paid $20");
        h.assertTrue(Economy.balance(server, owner) == 25_000L, "owner got $20 (had $5)");

        // selling: the owner pays for what the stall buys, as long as the money lasts
        Economy.set(server, owner, 5_000L);
        customer.getInventory().add(new ItemStack(Items.WHEAT, 16));
        // Ten batches are asked for, but the owner's 5_000 pays for one batch at 4_000. So only 8
        // of the customer's 16 wheat are bought and the call still returns OK.
        h.assertTrue(stall.trade(customer, 1, 10) == TradeStallBlockEntity.Result.OK, "sell wheat to the stall");
        // The owner has 1,000 left, less than 4,000, so the next call returns OWNER_NO_MONEY and
        // moves nothing.
        h.assertTrue(stall.trade(customer, 1, 10) == TradeStallBlockEntity.Result.OWNER_NO_MONEY,
                "owner can't afford a second batch");
        int wheat = 0;
        for (ItemStack it : customer.getInventory().items) if (it.is(Items.WHEAT)) wheat += it.getCount();
        // 16 wheat minus the 8 bought leaves 8. The customer went from 5_000 to 9_000 and the
        // owner from 5_000 to 1_000.
        h.assertTrue(wheat == 8, "8 wheat left with the customer, got " + wheat);
        h.assertTrue(Economy.balance(server, customer.getUUID()) == 9_000L, "customer got $4");
        h.assertTrue(Economy.balance(server, owner) == 1_000L, "owner paid $4");

        // your own stall does not trade with yourself, and it cannot be broken by others
        stall.setOwner(customer.getUUID(), "Bob");   // customer now owns the stall
        // Right after the customer becomes the owner, the same call returns OWN_STALL.
        h.assertTrue(stall.trade(customer, 0, 1) == TradeStallBlockEntity.Result.OWN_STALL, "no trading with your own stall");
        // The first owner gets the stall back so the break check below is made by a non-owner.
        stall.setOwner(owner, "Alice");
        // The break event is posted on the NeoForge event bus directly, with no real block break.
        // Only the cancelled flag from the mod's handlers is checked.
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(
                h.getLevel(), h.absolutePos(pos), h.getBlockState(pos), customer);
        h.assertTrue(NeoForge.EVENT_BUS.post(event).isCanceled(), "a non-owner must not break the stall");
        // Pulling a full stack out through the automation handler must return nothing, so pipes
        // and hoppers cannot drain the stall's stock.
        h.assertTrue(stall.automationHandler().extractItem(0, 64, false).isEmpty(),
                "automation can't take stock out");
        // Removes the joined customer from the server before succeeding.
        server.getPlayerList().remove(customer);
        h.succeed();
    }

    // ------------------------------------------------------------- biomass silo

    /** The silo only accepts biomass and feeds an oxygen generator beside it. */
    @GameTest(template = T, timeoutTicks = 100)
    public static void biomassSiloFeedsGenerator(GameTestHelper h) {
        BlockPos silo = new BlockPos(3, 1, 3);
        BlockPos gen = new BlockPos(4, 1, 3);
        h.setBlock(silo, ModBlocks.BIOMASS_SILO.get());
        h.setBlock(gen, ModBlocks.OXYGEN_GENERATOR.get());

        BiomassSiloBlockEntity s = h.getBlockEntity(silo);
        // A simulated insert that returns the log unchanged shows the silo refuses it.
        h.assertTrue(s.items().insertItem(0, new ItemStack(Items.OAK_LOG), true).getCount() == 1,
                "silo must refuse non-biomass");
        // Saplings and leaves go into separate silo slots. The generator next to it at (4,1,3)
        // then has to pull some of them in.
        s.items().insertItem(0, new ItemStack(Items.OAK_SAPLING, 64), false);
        s.items().insertItem(1, new ItemStack(Items.OAK_LEAVES, 64), false);

        h.succeedWhen(() -> {
            OxygenGeneratorBlockEntity g = h.getBlockEntity(gen);
            int inGen = 0;
            // Any biomass count above zero across the generator's slots shows the silo pushed into
            // it.
            for (int i = 0; i < g.biomass().getSlots(); i++) inGen += g.biomass().getStackInSlot(i).getCount();
            h.assertTrue(inGen > 0, "generator should have been fed from the silo");
        });
    }

    // ---------------------------------------------- realistic generator cap

    /**
     * Realistic oxygen limits the generator's output per second however much
     * biomass is queued up, and a full generator passes its surplus to a storage
     * tank beside it.
     */
    @GameTest(template = T, batch = REALISTIC, timeoutTicks = 200)
    public static void realisticGeneratorIsRateLimitedAndFillsTanks(GameTestHelper h) {
        BlockPos g = new BlockPos(3, 1, 3);
        BlockPos t = new BlockPos(4, 1, 3);
        h.setBlock(g, ModBlocks.OXYGEN_GENERATOR.get());
        h.setBlock(t, ModBlocks.OXYGEN_STORAGE_TANK.get());
        OxygenGeneratorBlockEntity gen = h.getBlockEntity(g);
        // A full stack of saplings is far more fuel than the generator can burn in the window, so
        // only the rate limit caps the output.
        gen.biomass().insertItem(0, new ItemStack(Items.OAK_SAPLING, 64), false);

        h.runAfterDelay(110L, () -> {
            // 110 ticks is about 5.5 seconds. The check allows 6 seconds at the configured rate
            // plus 1 as the highest amount.
            double max = LBMConfig.REALISTIC_GENERATOR_OUTPUT.get() * 6.0 + 1.0;
            h.assertTrue(gen.oxygen() > 0 && gen.oxygen() <= max,
                    "~5 s at the rate limit should make <= " + max + ", got " + gen.oxygen());
            // Fills the generator to capacity so that anything more it makes has to go to the tank
            // next to it.
            gen.fill(gen.capacity());
            h.runAfterDelay(30L, () -> {
                OxygenStorageTankBlockEntity tank = h.getBlockEntity(t);
                // After 30 ticks the tank must hold at least half the generator's capacity, less
                // 100.
                h.assertTrue(tank.oxygen() >= gen.capacity() / 2 - 100,
                        "tank should receive the generator's surplus, got " + tank.oxygen());
                h.succeed();
            });
        });
    }

    // --------------------------------------------------------------- market

    /**
     * Selling goes through the market's dynamic pricing - a bulk sale pays less
     * than the base price and leaves the next batch cheaper - and the flat mode
     * pays the base price every time.
     */
    @GameTest(template = T)
    public static void depotSellsWithDynamicAndFlatPrices(GameTestHelper h) {
        BlockPos d = new BlockPos(4, 1, 4);
        h.setBlock(d, ModBlocks.MARKET_DEPOT.get());
        MarketDepotBlockEntity depot = h.getBlockEntity(d);
        UUID owner = UUID.randomUUID();
        depot.setOwner(owner);
        MinecraftServer server = h.getLevel().getServer();
        // The price mode is global config, so it is saved here and restored in the finally block
        // even if an assertion fails.
        LBMConfig.PriceMode mode = LBMConfig.PRICE_MODE.get();
        try {
            // dynamic: 64 logs are worth less than the flat 64*1000 price
            LBMConfig.PRICE_MODE.set(LBMConfig.PriceMode.DYNAMIC);
            // Starts from a fresh market so earlier sales do not affect the prices checked here.
            Economy.resetMarket(server);
            // The depot's handler is taken from its top face. Inserting into it sells at once.
            IItemHandler cap = h.getLevel().getCapability(
                    Capabilities.ItemHandler.BLOCK, h.absolutePos(d), Direction.UP);
            h.assertTrue(cap != null, "depot should expose an item handler");
            // unsellable items are refused
            h.assertTrue(cap.insertItem(0, new ItemStack(Items.DIRT_PATH), true).getCount() == 1,
                    "unsellable items must be refused");
            h.assertTrue(cap.insertItem(0, new ItemStack(Items.OAK_LOG, 64), false).isEmpty(),
                    "logs should be accepted");
            // The owner is a new UUID, so the balance after the sale equals what the sale paid.
            long first = Economy.balance(server, owner);
            h.assertTrue(first > 0 && first < 64_000L,
                    "dynamic sale should pay less than full base price, got " + first);
            // the next batch is cheaper: the price is now lower
            long second = Economy.quote(server, new ItemStack(Items.OAK_LOG, 64), owner);
            h.assertTrue(second < first, "price should drop after selling");
            // recoverMarket moves prices back toward the base, so a new quote must be higher than
            // the lowered one.
            Economy.recoverMarket(server);   // let the market recover
            h.assertTrue(Economy.quote(server, new ItemStack(Items.OAK_LOG, 64), owner) > second,
                    "price should recover");

            // flat: the base price exactly
            LBMConfig.PRICE_MODE.set(LBMConfig.PriceMode.FLAT);
            long flat = Economy.quote(server, new ItemStack(Items.OAK_LOG, 64), owner);
            // In flat mode 64 logs at the base price of 1,000 each give exactly 64,000.
            h.assertTrue(flat == 64_000L, "flat mode should pay exactly base price, got " + flat);
        } finally {
            LBMConfig.PRICE_MODE.set(mode);
            // The market is reset again so later tests start without this test's sales.
            Economy.resetMarket(server);
        }
        h.succeed();
    }

    // ---------------------------------------------------- machine crafting off

    /**
     * With machine crafting switched off the lumber machine's recipe refuses to
     * match; switching it on makes it match again.
     */
    @GameTest(template = T)
    public static void machineCraftingCanBeDisabled(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // Looks up the mod's lumber_machine recipe by id. A missing recipe or one that is not a
        // crafting recipe fails the next assertion and stops the test.
        RecipeHolder<?> holder =
                level.getRecipeManager().byKey(RenviVan.id("lumber_machine")).orElse(null);
        h.assertTrue(holder != null && holder.value() instanceof CraftingRecipe,
                "lumber machine recipe missing");
        CraftingRecipe recipe = (CraftingRecipe) holder.value();
        // Logs sit in the corners, planks at the edges and the axe in the middle.
        ItemStack L = new ItemStack(Items.OAK_LOG), P = new ItemStack(Items.OAK_PLANKS),
                A = new ItemStack(Items.WOODEN_AXE);
        // The grid is filled row by row: L P L, P A P, L P L.
        CraftingInput input = CraftingInput.of(3, 3, List.of(L, P, L, P, A, P, L, P, L));

        // The config flag is saved and then restored in finally, so a failed assertion does not
        // leave crafting disabled.
        boolean allowed = LBMConfig.ALLOW_MACHINE_CRAFTING.get();
        try {
            LBMConfig.ALLOW_MACHINE_CRAFTING.set(true);
            // The same grid must match only while the flag is on. The recipe reads the config when
            // matches is called.
            h.assertTrue(recipe.matches(input, level), "recipe should match when crafting is allowed");
            LBMConfig.ALLOW_MACHINE_CRAFTING.set(false);
            h.assertFalse(recipe.matches(input, level), "recipe must not match when crafting is disabled");
        } finally {
            LBMConfig.ALLOW_MACHINE_CRAFTING.set(allowed);
        }
        h.succeed();
    }

    // ------------------------------------------------------------ trade stall menu

    /**
     * A trade made at an offer the customer saw before the owner changed it is
     * refused; after a refresh the menu shows the new offer, and stall sales do
     * not count towards lifetime earnings.
     */
    @GameTest(template = T)
    public static void tradeStallRefusesAnOfferChangedAfterTheCustomerSawIt(GameTestHelper h) {
        MinecraftServer server = h.getLevel().getServer();
        BlockPos pos = new BlockPos(3, 1, 3);
        h.setBlock(pos, ModBlocks.TRADE_STALL.get());
        TradeStallBlockEntity stall = h.getBlockEntity(pos);
        UUID owner = UUID.randomUUID();
        stall.setOwner(owner, "Alice");
        stall.stock().insertItem(0, new ItemStack(Items.OAK_LOG, 32), false);
        stall.templates().setItem(0, new ItemStack(Items.OAK_LOG));
        // The first offer sells 16 logs at 10_000, the price the customer sees when the menu
        // opens.
        stall.setOffer(0, 16, 10_000L);   // 16 logs for $10

        ServerPlayer customer = survivalMockPlayer(h);
        customer.getInventory().clearContent();
        Economy.set(server, customer.getUUID(), 100_000L);

        // the customer opens the stall menu and sees the current offer...
        TradeStallMenu menu = new TradeStallMenu(0, customer.getInventory(), stall, false);
        // A snapshot of offer 0 as the menu showed it when opened. It is passed to trade so the
        // stall can compare it with the current offer.
        TradeStallBlockEntity.Offer seen = menu.offers[0];

        // ...the owner changes the price while it is open...
        stall.setOffer(0, 16, 90_000L);

        // ...so the old price must not buy anything - and no money changed hands
        h.assertTrue(stall.trade(customer, 0, 1, seen) == TradeStallBlockEntity.Result.CHANGED,
                "a trade at the old price must be refused");
        // After the CHANGED result the customer's 100,000 is untouched, so a refused trade takes
        // no money.
        h.assertTrue(Economy.balance(server, customer.getUUID()) == 100_000L, "customer must not have paid");
        // after a refresh the menu shows the new price, so the next attempt goes through
        menu.broadcastChanges();
        // broadcastChanges refreshes the menu's offers array, so it now shows 90,000.
        h.assertTrue(menu.offers[0].price() == 90_000L, "the customer's view should update to the new price");
        // Read before the trade so the check afterwards can compare before and after.
        long lifetimeBefore = Economy.lifetimeEarnings(server, owner);
        h.assertTrue(stall.trade(customer, 0, 1, menu.offers[0]) == TradeStallBlockEntity.Result.OK,
                "trade at the shown price");
        // The owner is a new UUID and must hold exactly the 90,000 price afterwards, so the test
        // expects a new owner to start from nothing.
        h.assertTrue(Economy.balance(server, owner) == 90_000L, "owner got paid");
        // a stall sale adds nothing to the owner's lifetime earnings
        h.assertTrue(Economy.lifetimeEarnings(server, owner) == lifetimeBefore,
                "stall sales must not raise lifetime earnings");
        // Removes the joined customer before succeeding.
        server.getPlayerList().remove(customer);
        h.succeed();
    }

    // -------------------------------------------------- picker cannot steal blocks

    /**
     * A block placed by one player counts as owned by another player for everyone
     * else; blocks with no known owner stay pickable, and a machine's owner comes
     * from the machine itself.
     */
    @GameTest(template = T)
    public static void pickerOnlyPicksYourOwnBlocks(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        Player alice = h.makeMockPlayer(GameType.SURVIVAL);
        Player bob = h.makeMockPlayer(GameType.SURVIVAL);

        // Alice places a block: she may pick it, Bob may not
        BlockPos rel = new BlockPos(2, 1, 2);
        BlockPos abs = h.absolutePos(rel);
        h.setBlock(rel, Blocks.STONE);
        // This mark records the owner's UUID as well as the block.
        PlacedBlocks.mark(level, abs, Blocks.STONE, alice.getUUID());
        // ownedByOther is false for the owner and true for anyone else.
        h.assertFalse(Rules.ownedByOther(alice, level, abs), "Alice may pick her own block");
        h.assertTrue(Rules.ownedByOther(bob, level, abs), "Bob must not pick Alice's block");

        // a block with no known owner stays pickable by anyone
        BlockPos legacy = new BlockPos(3, 1, 2);
        h.setBlock(legacy, Blocks.STONE);
        // The three-argument mark records no owner, and that block must not count as someone
        // else's.
        PlacedBlocks.mark(level, h.absolutePos(legacy), Blocks.STONE);   // no owner
        h.assertFalse(Rules.ownedByOther(bob, level, h.absolutePos(legacy)), "blocks with no known owner stay pickable");

        // a machine knows its own owner
        BlockPos m = new BlockPos(4, 1, 4);
        h.setBlock(m, ModBlocks.MINER.get());
        MinerBlockEntity miner = h.getBlockEntity(m);
        // The owner is set only on the machine and there is no placement mark, so the owner comes
        // from the block entity itself.
        miner.setOwner(alice.getUUID());
        h.assertTrue(Rules.ownedByOther(bob, level, h.absolutePos(m)), "Bob must not pick Alice's machine (owner from the machine itself)");
        h.assertFalse(Rules.ownedByOther(alice, level, h.absolutePos(m)), "Alice may pick her machine");
        h.succeed();
    }

    // ------------------------------------------------------- player right-click guards

    /** Shearing a sheep by hand, with shears held, must be blocked. */
    @GameTest(template = T)
    public static void playersCannotShearByHand(GameTestHelper h) {
        Sheep sheep = h.spawn(EntityType.SHEEP,
                new BlockPos(4, 1, 4));
        // A joined survival player, so interactOn goes through the server's real interaction path.
        ServerPlayer player = survivalMockPlayer(h);
        player.getInventory().clearContent();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        // Uses the shears on the sheep as a right-click. The sheep must stay unsheared, so the
        // interaction is blocked.
        player.interactOn(sheep, InteractionHand.MAIN_HAND);
        h.assertFalse(sheep.isSheared(), "hand shearing must be blocked");
        h.getLevel().getServer().getPlayerList().remove(player);
        h.succeed();
    }

    /** Natural cobwebs leave no string when broken by hand; placed ones still do. */
    @GameTest(template = T)
    public static void naturalCobwebsDropNothingWhenBrokenByHand(GameTestHelper h) {
        BlockPos natural = new BlockPos(2, 1, 2);
        BlockPos placed = new BlockPos(5, 1, 5);
        h.setBlock(natural, Blocks.COBWEB);
        h.setBlock(placed, Blocks.COBWEB);
        ServerPlayer player = survivalMockPlayer(h);
        player.getInventory().clearContent();
        // Only the second cobweb is marked as placed, with this player as owner. The first counts
        // as natural.
        PlacedBlocks.mark(h.getLevel(), h.absolutePos(placed), Blocks.COBWEB, player.getUUID());

        // The game mode is set so that destroyBlock below follows survival rules, where drops
        // happen.
        player.setGameMode(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // destroyBlock breaks both webs as the player with the sword in hand, the tool that would
        // normally give string.
        player.gameMode.destroyBlock(h.absolutePos(natural));
        player.gameMode.destroyBlock(h.absolutePos(placed));

        h.assertBlockNotPresent(Blocks.COBWEB, natural);
        h.assertBlockNotPresent(Blocks.COBWEB, placed);
        // Looks for string within 1.5 blocks of each spot: none near the natural web and at least
        // one near the placed web.
        h.assertItemEntityNotPresent(Items.STRING, natural, 1.5D);
        h.assertItemEntityPresent(Items.STRING, placed, 1.5D);
        // Removes the joined player before succeeding.
        h.getLevel().getServer().getPlayerList().remove(player);
        h.succeed();
    }

    // ----------------------------------------------------------- pick combines

    /** A picker harvests ripe crops and replants them, and gives unripe crops back as seed. */
    @GameTest(template = T)
    public static void pickerHarvestsRipeCropsAndReturnsUnripeOnes(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ServerPlayer player = survivalMockPlayer(h);
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
        // The picker goes in the main hand, because the useOn calls below use the main-hand item.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PICKER.get()));

        BlockPos young = new BlockPos(2, 2, 2);
        BlockPos ripe = new BlockPos(4, 2, 2);
        // Both crops stand on farmland so they are valid crops when placed.
        for (BlockPos p : new BlockPos[]{young, ripe}) {
            h.setBlock(p.below(), Blocks.FARMLAND);
        }
        h.setBlock(young, Blocks.WHEAT.defaultBlockState());
        // Age 7 is the last growth stage of wheat, which makes this crop ripe. The other keeps its
        // default age and is unripe.
        h.setBlock(ripe, ((CropBlock) Blocks.WHEAT).getStateForAge(7));
        // Both crops are marked with the player as owner, so the picker is allowed to take them.
        PlacedBlocks.mark(level, h.absolutePos(young), Blocks.WHEAT, player.getUUID());
        PlacedBlocks.mark(level, h.absolutePos(ripe), Blocks.WHEAT, player.getUUID());

        // Simulates a use on the top face of the crop's centre, the same as a click from above.
        Consumer<BlockPos> use = pos -> {
            BlockPos a = h.absolutePos(pos);
            BlockHitResult hit = new BlockHitResult(a.getCenter(), Direction.UP, a, false);
            player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        };

        // an unripe crop gives its seed back, not a premature harvest
        use.accept(young);
        h.assertBlockNotPresent(Blocks.WHEAT, young);
        // Picking the unripe crop clears the cell and gives back exactly one seed, not wheat.
        h.assertTrue(countInv(player, Items.WHEAT_SEEDS) == 1,
                "unripe wheat comes back as 1 seed, got " + countInv(player, Items.WHEAT_SEEDS));

        // a ripe crop gives produce plus a fresh replanted crop at age 0
        use.accept(ripe);
        // Picking the ripe crop gives at least one wheat.
        h.assertTrue(countInv(player, Items.WHEAT) >= 1, "ripe wheat should give wheat");
        BlockState after = h.getBlockState(ripe);
        // The cell must hold wheat again at age 0, so the picker replants it right away.
        h.assertTrue(after.is(Blocks.WHEAT)
                && ((CropBlock) Blocks.WHEAT).getAge(after) == 0,
                "the crop should be replanted at age 0, got " + after);
        // the replanted crop is still player-owned
        h.assertTrue(PlacedBlocks.isPlayerPlaced(level, h.absolutePos(ripe))
                && player.getUUID().equals(PlacedBlocks.owner(level, h.absolutePos(ripe))),
                "the replanted crop is still yours");

        // Removes the joined player before succeeding.
        level.getServer().getPlayerList().remove(player);
        h.succeed();
    }

    /**
     * The miner leaves placed blocks alone until its option allows them; then it
     * digs its owner's blocks and blocks with no known owner, but not another
     * player's.
     */
    @GameTest(template = T, timeoutTicks = 1200)
    public static void minerDigsPlacedBlocksOnlyWhenToldTo(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        UUID owner = UUID.randomUUID();
        UUID other = UUID.randomUUID();
        // A 3x3 layer of dirt at y=5 under a miner placed at (4,6,4).
        for (int x = 3; x <= 5; x++)
            for (int z = 3; z <= 5; z++)
                h.setBlock(new BlockPos(x, 5, z), Blocks.DIRT);
        // the top layer: one of the owner's, one of someone else's, one with no owner
        BlockPos mine = new BlockPos(3, 5, 3);
        BlockPos theirs = new BlockPos(4, 5, 4);
        BlockPos old = new BlockPos(5, 5, 5);
        // One dirt is marked for the miner's owner, one for another UUID, and one with no owner.
        // The rest are unmarked and count as natural.
        PlacedBlocks.mark(level, h.absolutePos(mine), Blocks.DIRT, owner);
        PlacedBlocks.mark(level, h.absolutePos(theirs), Blocks.DIRT, other);
        PlacedBlocks.mark(level, h.absolutePos(old), Blocks.DIRT);

        MinerBlockEntity be = placeMiner(h, new BlockPos(4, 6, 4), MinerBlockEntity.Mode.SHAFT, 3, 3, 3);
        be.setOwner(owner);
        // Depth 1 limits the shaft to the y=5 layer, so every probe lies in the single layer it
        // digs.
        be.setDepth(1);   // only the top layer, so all three probes sit in it

        h.startSequence()
                .thenWaitUntil(() -> {
                    // the first pass digs natural blocks and leaves every placed one
                    h.assertTrue(be.status().getString().startsWith("Done"),
                            "first pass should finish, got: " + be.status().getString());
                    // (3,5,4) is an unmarked natural block and must be gone after the first pass.
                    h.assertBlockNotPresent(Blocks.DIRT, new BlockPos(3, 5, 4));   // a natural block
                })
                .thenExecute(() -> {
                    // Checked in thenExecute after the first pass finished, so all three marked
                    // blocks survived a finished pass and not a half-done one.
                    h.assertBlockPresent(Blocks.DIRT, mine);
                    h.assertBlockPresent(Blocks.DIRT, theirs);
                    h.assertBlockPresent(Blocks.DIRT, old);
                    // now allow it to dig placed blocks, and it comes back for them
                    be.setOption(0, true);
                })
                .thenWaitUntil(() -> {
                    // After option 0 is turned on, the owner's block and the block with no owner
                    // go, and the status reads Done again.
                    h.assertBlockNotPresent(Blocks.DIRT, mine);
                    h.assertBlockNotPresent(Blocks.DIRT, old);
                    h.assertTrue(be.status().getString().startsWith("Done"), "second pass should finish");
                })
                // another player's block stays
                .thenExecute(() -> h.assertBlockPresent(Blocks.DIRT, theirs))
                .thenSucceed();
    }

    /** The round-up area can be resized within the limits the upgrades set. */
    @GameTest(template = T)
    public static void rancherAreaFollowsSettingsAndUpgrades(GameTestHelper h) {
        // Facing EAST at (1,2,4). Its front area starts at x+1.
        BlockPos r = new BlockPos(1, 2, 4);
        h.setBlock(r, ModBlocks.RANCHER.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.EAST));
        RancherBlockEntity be = h.getBlockEntity(r);
        BlockPos a = h.absolutePos(r);

        // base area: 9x9, 5 high, centred on the machine itself
        AABB box = be.workArea();
        // The default area is 9 along x and z and 5 along y.
        h.assertTrue(box.getXsize() == 9 && box.getZsize() == 9 && box.getYsize() == 5,
                "default area 9x9x5, got " + box);
        // minX four blocks below the machine's x and minY two below its y put the 9x5 box centred
        // on the machine's own cell.
        h.assertTrue(box.minX == a.getX() - 4 && box.minY == a.getY() - 2,
                "default area is centred on the Rancher: " + box);

        // without upgrades the round-up cannot grow
        h.assertTrue(be.maxSize() == 9, "no upgrades: max 9, got " + be.maxSize());
        be.upgradeHandler().insertItem(0, new ItemStack(ModItems.SIZE_UPGRADE_1.get()), false);
        be.upgradeHandler().insertItem(1, new ItemStack(ModItems.RANGE_UPGRADE.get()), false);
        h.assertTrue(be.maxSize() == 26, "Size I + Range: (9+4)*2 = 26, got " + be.maxSize());
        h.assertTrue(be.maxHeight() == 7, "Size I: height 7, got " + be.maxHeight());
        // the ore filter is the Miner's upgrade
        h.assertFalse(be.isValidUpgrade(new ItemStack(ModItems.ORE_FILTER_UPGRADE.get())), "ore filter is Miner-only");

        // the user-set area is used, clamped to the limit
        be.setArea(RancherBlockEntity.Area.FRONT, 3, 6, 4);
        box = be.workArea();
        // In FRONT mode with 3, 6 and 4, the box runs from x+1 to x+7, so it is 6 long and starts
        // just in front of the machine. The assertions read the arguments as 3 wide, 6 long and 4
        // high.
        h.assertTrue(box.minX == a.getX() + 1 && box.maxX == a.getX() + 7,
                "front area x should be +1..+6, got " + box);
        h.assertTrue(box.getZsize() == 3 && box.getYsize() == 4,
                "front area 3 wide, 4 high, got " + box);
        // Giving 99 for every size is clamped to the limits the upgrades allow: 26 along x and 7
        // high.
        be.setArea(RancherBlockEntity.Area.CENTER, 99, 99, 99);   // way over the limit
        box = be.workArea();
        h.assertTrue(box.getXsize() == 26 && box.getYsize() == 7,
                "sizes clamp to the upgrade limits, got " + box);

        // taking the upgrades away shrinks it back
        be.upgradeHandler().extractItem(1, 1, false);
        be.upgradeHandler().extractItem(0, 1, false);
        // With both upgrades gone the x size falls back to 9 without setArea being called again.
        h.assertTrue(be.workArea().getXsize() == 9, "area must shrink when upgrades are removed");
        h.succeed();
    }

    // ----------------------------------------------------- Glass conveyor

    /**
     * A glass conveyor in a room's wall keeps the room sealed and carries items
     * inside the block, not as item entities, taking {@code travelTicks} per block.
     */
    @GameTest(template = T, timeoutTicks = 200, skyAccess = true)
    public static void glassConveyorCarriesItemsInsideAndSeals(GameTestHelper h) {
        // a 5x5x5 sealed room of glass
        for (int x = 1; x <= 5; x++)
            for (int y = 1; y <= 5; y++)
                for (int z = 1; z <= 5; z++) {
                    // The same 5x5x5 glass room as the other seal tests.
                    boolean shell = x == 1 || x == 5 || y == 1 || y == 5 || z == 1 || z == 5;
                    h.setBlock(new BlockPos(x, y, z), shell ? Blocks.GLASS.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
        BlockPos vent = new BlockPos(3, 2, 3);
        h.setBlock(vent, ModBlocks.OXYGEN_VENT.get());
        OxygenVentBlockEntity v = h.getBlockEntity(vent);

        // Two glass conveyor states: EAST for the run through the wall and UP for the lift
        // outside.
        final BlockState east = ModBlocks.GLASS_CONVEYOR.get().defaultBlockState().setValue(GlassConveyorBlock.FACING, Direction.EAST);
        final BlockState up = ModBlocks.GLASS_CONVEYOR.get().defaultBlockState().setValue(GlassConveyorBlock.FACING, Direction.UP);
        // a lift outside the room at (0,1..2,3), a belt at (0,3,3) into the wall block
        // at (1,3,3), and a chest inside the room
        h.setBlock(new BlockPos(0, 1, 3), up);
        // The lift cells at y=1 and y=2 carry the logs up to (0,3,3). That cell turns east into
        // the wall cell (1,3,3), which outputs into the chest at (2,3,3). That is four conveyor
        // blocks in a row.
        h.setBlock(new BlockPos(0, 2, 3), up);
        h.setBlock(new BlockPos(0, 3, 3), east);
        h.setBlock(new BlockPos(1, 3, 3), east);
        h.setBlock(new BlockPos(2, 3, 3), Blocks.CHEST);

        // it seals the room exactly like the airlock conveyor
        v.scan();
        // The glass conveyor replaces the shell block at (1,3,3). The room must still scan as
        // sealed with a room volume above zero.
        h.assertTrue(v.leakPos() == null && v.volume() > 0,
                "a glass conveyor in the wall must keep the room sealed, leak at " + v.leakPos());

        // it accepts items from BEHIND and NOT from its output side
        IItemHandler in = h.getLevel().getCapability(
                Capabilities.ItemHandler.BLOCK, h.absolutePos(new BlockPos(0, 1, 3)), Direction.DOWN);
        // The first lift block faces UP, so its DOWN face is behind it. Logs enter there, and the
        // UP face must give no handler.
        h.assertTrue(in != null, "glass conveyor should accept items from behind");
        h.assertTrue(h.getLevel().getCapability(
                        Capabilities.ItemHandler.BLOCK, h.absolutePos(new BlockPos(0, 1, 3)), Direction.UP) == null,
                "glass conveyor must not accept items from its output side");
        // 16 logs go in at the start of the chain. The test passes only once all 16 are in the
        // chest.
        in.insertItem(0, new ItemStack(Items.OAK_LOG, 16), false);

        // ...but the row shows no item entities - they travel inside the block instead
        h.runAfterDelay(2, () -> {
            // Two ticks later there must be no item entities within 3 blocks of the lift's base,
            // so the logs move inside the conveyors.
            List<ItemEntity> near =
                    h.getLevel().getEntitiesOfClass(ItemEntity.class,
                            new AABB(h.absolutePos(new BlockPos(0, 1, 3))).inflate(3));
            h.assertTrue(near.isEmpty(), "items travel inside the block, not as item entities");
        });

        // the whole 16-log stack crosses the four glass blocks into the chest
        h.succeedWhen(() -> {
            IItemHandler chest = h.getLevel().getCapability(
                    Capabilities.ItemHandler.BLOCK, h.absolutePos(new BlockPos(2, 3, 3)), null);
            int n = 0;
            for (int i = 0; i < chest.getSlots(); i++) n += chest.getStackInSlot(i).getCount();
            h.assertTrue(n == 16, "expected 16 logs delivered inside, got " + n);
            // getTick counts from the start of the test. Four conveyors at travelTicks each put
            // the earliest delivery at 4 x travelTicks, so an earlier pass would mean a block was
            // skipped.
            h.assertTrue(h.getTick() >= 4L * GlassConveyorBlockEntity.travelTicks(),
                    "each block takes travel time");
        });
    }

    // -------------------------------------------------------- chunk loader

    /** Number of block-ticking forced chunk tickets in the level's saved data. */
    private static int blockTickingTickets(ServerLevel level) {
        // Reads the level's forced-chunk data saved under "chunks". The factory is needed to load
        // it when it is not in memory yet. A level with no saved data counts as 0.
        ForcedChunksSavedData saved = level.getDataStorage()
                .get(ForcedChunksSavedData.factory(), "chunks");
        int n = 0;
        // Counts every chunk in every set kept for block-ticking forced chunks, so a loader at
        // radius r adds (2r + 1)^2 chunks.
        if (saved != null)
            for (LongSet set : saved.getBlockForcedChunks().getTickingChunks().values())
                n += set.size();
        return n;
    }

    /**
     * A loader force-loads a square of chunks around it once switched on; Size
     * Upgrades set its radius, and a player may only run a limited number.
     */
    @GameTest(template = T, timeoutTicks = 400)
    public static void chunkLoaderLoadsChunksWithUpgradesAndLimits(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // Chunks already forced by the level or by other tests are counted first, and every later
        // check is made against that baseline.
        int baseline = blockTickingTickets(level);

        // loaders are switched off when placed - they only load once turned on
        UUID owner = UUID.randomUUID();
        BlockPos[] spots = {new BlockPos(1, 2, 1), new BlockPos(7, 2, 1), new BlockPos(1, 2, 7), new BlockPos(7, 2, 7)};
        ChunkLoaderBlockEntity[] loaders = new ChunkLoaderBlockEntity[4];
        h.setBlock(spots[0], ModBlocks.CHUNK_LOADER.get());
        loaders[0] = h.getBlockEntity(spots[0]);
        loaders[0].setOwner(owner);
        // With no upgrades the maximum radius is 0, which is the loader's own chunk alone.
        h.assertTrue(loaders[0].maxRadius() == 0, "no upgrades: only its own chunk");
        h.assertFalse(loaders[0].isValidUpgrade(new ItemStack(ModItems.SPEED_UPGRADE.get())), "only Size upgrades fit");

        // switched off: nothing loads
        h.startSequence().thenIdle(25)
                .thenExecute(() -> h.assertTrue(loaders[0].forcedRadius() == -1 && blockTickingTickets(level) == baseline,
                        "placed switched off: loads nothing"))
                // switched on: its own chunk
                .thenExecute(() -> loaders[0].setRunning(true))
                .thenIdle(3)
                .thenExecute(() -> h.assertTrue(blockTickingTickets(level) == baseline + 1,
                        "on: 1 chunk, got " + (blockTickingTickets(level) - baseline)))
                // Size II -> 5x5 = 25 chunks
                .thenExecute(() -> {
                    // A Size II upgrade raises the maximum radius to 2. setRadius(2) then asks for
                    // it, and the next check expects (2 x 2 + 1)^2 = 25 chunks.
                    loaders[0].upgradeHandler().insertItem(0, new ItemStack(ModItems.SIZE_UPGRADE_2.get()), false);
                    h.assertTrue(loaders[0].maxRadius() == 2, "Size II: radius 2, got " + loaders[0].maxRadius());
                    loaders[0].setRadius(2);
                })
                .thenIdle(3)
                .thenExecute(() -> h.assertTrue(blockTickingTickets(level) == baseline + 25,
                        "radius 2: 5x5 = 25 chunks, got " + (blockTickingTickets(level) - baseline)))
                // the per-player limit: only that many turned-on loaders of a player run
                .thenExecute(() -> {
                    // Three more loaders with the same owner are placed and switched on at once,
                    // four in all, to go over the per-player limit.
                    for (int i = 1; i < 4; i++) {
                        h.setBlock(spots[i], ModBlocks.CHUNK_LOADER.get());
                        loaders[i] = h.getBlockEntity(spots[i]);
                        loaders[i].setOwner(owner);
                        loaders[i].setRunning(true);
                    }
                })
                .thenIdle(25)
                .thenExecute(() -> {
                    int on = 0;
                    // A forcedRadius of -1 means a loader holds no chunks, so any value of 0 or
                    // more counts it as running.
                    for (ChunkLoaderBlockEntity l : loaders) if (l.forcedRadius() >= 0) on++;
                    h.assertTrue(on == LBMConfig.CHUNK_LOADER_MAX_PER_PLAYER.get(),
                            "only " + LBMConfig.CHUNK_LOADER_MAX_PER_PLAYER.get() + " may run, got " + on);
                    // switching one off frees its slot: a waiting loader takes it over
                    loaders[0].setRunning(false);
                })
                .thenIdle(3)
                .thenExecute(() -> h.assertTrue(loaders[0].forcedRadius() == -1, "switched off: releases its chunks"))
                .thenIdle(25)
                .thenExecute(() -> {
                    int on = 0;
                    for (ChunkLoaderBlockEntity l : loaders) if (l.forcedRadius() >= 0) on++;
                    // After 25 more ticks the loader that was waiting must have taken the free
                    // slot, giving 3 running.
                    h.assertTrue(on == 3, "with one switched off, the waiting loader takes its place, got " + on);
                    // breaking them all releases everything
                    for (BlockPos p : spots) h.setBlock(p, Blocks.AIR);
                    h.assertTrue(blockTickingTickets(level) == baseline,
                            "removed loaders must release all chunks, left " + (blockTickingTickets(level) - baseline));
                })
                .thenSucceed();
    }

    // ----------------------------------------------- glass conveyor faces

    /** A glass conveyor's faces are configurable like the sorter's, always keeping an output. */
    @GameTest(template = T, timeoutTicks = 300)
    public static void glassConveyorFacesAreConfigurable(GameTestHelper h) {
        // Short local names for the three face modes, to keep the assertions below readable.
        GlassConveyorBlockEntity.Mode IN = GlassConveyorBlockEntity.Mode.INPUT;
        GlassConveyorBlockEntity.Mode OUT = GlassConveyorBlockEntity.Mode.OUTPUT;
        GlassConveyorBlockEntity.Mode OFF = GlassConveyorBlockEntity.Mode.OFF;

        BlockPos tube = new BlockPos(4, 2, 4);
        BlockPos north = new BlockPos(4, 2, 3);
        BlockPos south = new BlockPos(4, 2, 5);
        h.setBlock(tube, ModBlocks.GLASS_CONVEYOR.get().defaultBlockState().setValue(GlassConveyorBlock.FACING, Direction.EAST));
        GlassConveyorBlockEntity be = h.getBlockEntity(tube);
        BlockPos abs = h.absolutePos(tube);

        // a new tube: out the facing, in on every other side
        h.assertTrue(be.mode(Direction.EAST) == OUT && be.mode(Direction.WEST) == IN && be.mode(Direction.UP) == IN,
                "new tube: out the front, in everywhere else");
        h.assertTrue(h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, abs, Direction.EAST) == null,
                "output face takes nothing");

        // saved data without an output face gets its front back as the output
        CompoundTag old = new CompoundTag();
        // A saved tag whose faces array the test treats as having no output face. After loading
        // it, EAST must be the output again.
        old.putIntArray("faces", new int[]{0, 0, 0, 0, 0, 0});
        be.loadWithComponents(old, h.getLevel().registryAccess());
        h.assertTrue(be.mode(Direction.EAST) == OUT, "a tube with no output face gets its front back as the output");

        // an Off face accepts no items
        be.setMode(Direction.WEST, OFF);
        // An Off face gives no item handler, just like an output face.
        h.assertTrue(h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, abs, Direction.WEST) == null,
                "an Off face takes nothing");
        // two outputs on the sides, the front switched off
        be.setMode(Direction.NORTH, OUT);
        // NORTH and SOUTH become outputs and the front is switched off. Facing then moves to
        // NORTH, the first of the output faces in the order the conveyor checks them.
        be.setMode(Direction.SOUTH, OUT);
        be.setMode(Direction.EAST, OFF);
        h.assertTrue(be.facing() == Direction.NORTH, "facing should follow the first Output face, got " + be.facing());
        h.setBlock(north, Blocks.CHEST);
        h.setBlock(south, Blocks.CHEST);

        // stacks alternate between the outputs: a dropped stack goes out north
        ItemEntity drop = new ItemEntity(h.getLevel(), abs.getX() + 0.5, abs.getY() + 1.2, abs.getZ() + 0.5,
                new ItemStack(Items.OAK_LOG, 16));
        h.getLevel().addFreshEntity(drop);
        h.startSequence()
                .thenWaitUntil(() -> h.assertTrue(countIn(h, north, st -> st.is(Items.OAK_LOG)) == 16,
                        "logs dropped on top should go out north"))
                // the next stack, fed from below, takes the other output
                .thenExecute(() -> h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, abs, Direction.DOWN)
                        .insertItem(0, new ItemStack(Items.COBBLESTONE, 16), false))
                .thenWaitUntil(() -> h.assertTrue(countIn(h, south, st -> st.is(Items.COBBLESTONE)) == 16,
                        "the next stack should take the other output (south)"))
                .thenSucceed();
    }

    // ------------------------------------------------------- oxygen report

    private static OxygenReportPayload.Line reportLine(List<OxygenReportPayload.Line> lines, String key) {
        // Finds the first report line whose label is a translatable text with the key
        // "report.renvivan.oxygen." plus the given suffix. Returns null when no line has
        // that key, and the callers' assertions check for null.
        for (OxygenReportPayload.Line l : lines)
            if (l.label().getContents() instanceof TranslatableContents tc
                    && tc.getKey().equals("report.renvivan.oxygen." + key)) return l;
        return null;
    }

    private static Object[] args(Component c) {
        // The arguments of a translatable text, or an empty array for any other content. Callers
        // read index 0 or 1 straight away, so a line that is not translatable fails with an index
        // error.
        return c.getContents() instanceof TranslatableContents tc ? tc.getArgs() : new Object[0];
    }

    /** The report shows the real numbers: how big the room is, what it needs and what it makes. */
    @GameTest(template = T, batch = REALISTIC, timeoutTicks = 200)
    public static void oxygenReportShowsTheMath(GameTestHelper h) {
        // The same 7x6x7 box as the big-room test: 100 interior cells, with the vent and the
        // generator inside.
        glassBox(h, 1, 1, 1, 7, 6, 7);
        BlockPos vent = new BlockPos(4, 2, 4);
        h.setBlock(vent, ModBlocks.OXYGEN_VENT.get());
        h.setBlock(new BlockPos(2, 2, 2), ModBlocks.OXYGEN_GENERATOR.get());   // inside the room
        OxygenGeneratorBlockEntity gen =
                h.getBlockEntity(new BlockPos(2, 2, 2));
        // Biomass is given to the generator and not a direct fill, so after 30 ticks the report
        // shows it as fuelled and making oxygen.
        gen.biomass().insertItem(0, new ItemStack(Items.OAK_SAPLING, 64), false);
        h.runAfterDelay(30, () -> {
            OxygenVentBlockEntity v = h.getBlockEntity(vent);
            List<OxygenReportPayload.Line> lines = OxygenReport.build(v);

            OxygenReportPayload.Line size = reportLine(lines, "size");
            // The report's first argument for size is the 98 air cells.
            h.assertTrue(size != null && String.valueOf(args(size.value())[0]).equals("98"),
                    "room size 98, got " + (size == null ? null : size.value().getString()));
            // 98 * 0.02 = 1.96
            OxygenReportPayload.Line uses = reportLine(lines, "uses");
            // 98 x 0.02 = 1.96, which the report rounds to one decimal and shows as "2.0".
            h.assertTrue(uses != null && String.valueOf(args(uses.value())[0]).equals("2.0"),
                    "98 x 0.02 = 1.96 ~ 2.0/s, got " + (uses == null ? null : uses.value().getString()));
            // one fuelled generator makes the configured rate
            OxygenReportPayload.Line makes = reportLine(lines, "makes");
            // The expected text is the configured generator output formatted with Locale.ROOT to
            // one decimal, so the comparison does not depend on the server's locale.
            String rate = String.format(Locale.ROOT, "%.1f", LBMConfig.REALISTIC_GENERATOR_OUTPUT.get());
            h.assertTrue(makes != null && String.valueOf(args(makes.value())[0]).equals(rate), "one fuelled generator makes " + rate + "/s");
            // 1 vent holds 50 blocks: the room is 48 too big
            OxygenReportPayload.Line grow = reportLine(lines, "grow.vents");
            // One vent at 1.0 / 0.02 holds 50 blocks, and 50 - 98 = -48 is how many blocks too big
            // the room is.
            h.assertTrue(grow != null && String.valueOf(args(grow.value())[0]).equals("-48"),
                    "1 vent holds 50 blocks: 48 too many, got " + (grow == null ? null : grow.value().getString()));

            // and the plain advice line says to add a vent
            boolean addVent = false;
            for (OxygenReportPayload.Line l : lines) {
                if (l.label().getContents() instanceof TranslatableContents tc
                        && tc.getKey().equals("report.renvivan.oxygen.todo.vents")
                        && String.valueOf(tc.getArgs()[0]).equals("1")) addVent = true;
            }
            h.assertTrue(addVent, "the report should say to add 1 more vent");
            h.succeed();
        });
    }

    /**
     * Placing a glass conveyor against a block makes it output into the block you
     * clicked; a new conveyor takes items on every other side.
     */
    @GameTest(template = T)
    public static void glassConveyorOutputsIntoTheBlockYouClick(GameTestHelper h) {
        // a chest to click on
        BlockPos chest = new BlockPos(4, 2, 4);
        h.setBlock(chest, Blocks.CHEST);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        ItemStack stack = new ItemStack(ModItems.GLASS_CONVEYOR.get());
        GlassConveyorBlock block = ModBlocks.GLASS_CONVEYOR.get();
        for (Direction clicked : Direction.values()) {
            BlockPos abs = h.absolutePos(chest);
            // The hit point is the chest's centre moved half a block toward the clicked face, so
            // it lies on that face just as a real click would.
            BlockHitResult hit = new BlockHitResult(
                    abs.getCenter().relative(clicked, 0.5), clicked, abs, false);
            BlockState state = block.getStateForPlacement(
                    new BlockPlaceContext(h.getLevel(), player, InteractionHand.MAIN_HAND, stack, hit));
            // For every face clicked, the new conveyor must face the opposite way, toward the
            // chest. A click on the chest's top makes it face DOWN, into the chest.
            h.assertTrue(state != null && state.getValue(GlassConveyorBlock.FACING) == clicked.getOpposite(),
                    "clicking the " + clicked + " face should output "
                            + clicked.getOpposite() + ", got "
                            + (state == null ? null : state.getValue(GlassConveyorBlock.FACING)));
        }

        // a conveyor pointing west outputs west and takes items on every other side
        BlockPos tube = chest.east();
        // A conveyor east of the chest facing WEST outputs into the chest and takes items on the
        // other five faces.
        h.setBlock(tube, block.defaultBlockState().setValue(GlassConveyorBlock.FACING, Direction.WEST));
        GlassConveyorBlockEntity be = h.getBlockEntity(tube);
        for (Direction d : Direction.values()) {
            GlassConveyorBlockEntity.Mode want =
                    d == Direction.WEST ? GlassConveyorBlockEntity.Mode.OUTPUT
                            : GlassConveyorBlockEntity.Mode.INPUT;
            h.assertTrue(be.mode(d) == want, d + " should be " + want + ", got " + be.mode(d));
        }
        h.succeed();
    }

    // ---------------------------------------------------------- machine numbers

    /** Index of a setting by its key, so the tests do not depend on the UI's row order. */
    private static int controlIndex(MachineBlockEntity m, String key) {
        // Returns the position of the first control whose key matches, or -1 when none does.
        for (int i = 0; i < m.controls().size(); i++)
            if (m.controls().get(i).key().equals(key)) return i;
        return -1;
    }

    /**
     * Numbers can be typed into a machine's settings: they are clamped to the
     * allowed range, and a hidden setting ignores them.
     */
    @GameTest(template = T)
    public static void machineNumbersCanBeTyped(GameTestHelper h) {
        // placeMiner leaves the miner switched on. It is switched off on the next line.
        MinerBlockEntity be = placeMiner(h, new BlockPos(4, 6, 4), MinerBlockEntity.Mode.SHAFT, 3, 3, 3);
        be.setRunning(false);
        ServerPlayer player = survivalMockPlayer(h);
        // A menu built on the miner for a joined player. setValue acts through it, the way a typed
        // value from the client would.
        MachineMenu menu = new MachineMenu(0, player.getInventory(), be);

        int depth = controlIndex(be, "depth");
        int length = controlIndex(be, "length");   // not offered in shaft mode

        // The value is written through the control at the index found for "depth". shaftDepth
        // reads it back as 5.
        menu.setValue(player, depth, 5);
        h.assertTrue(be.shaftDepth() == 5, "typed depth 5, got " + be.shaftDepth());

        // typed past the bounds is clamped, not applied raw
        menu.setValue(player, depth, 99999);
        // 99,999 is clamped down to maxDepth, and -3 is clamped up to 1, the smallest depth.
        h.assertTrue(be.shaftDepth() == be.maxDepth(), "too big is clamped to the max, got " + be.shaftDepth());
        menu.setValue(player, depth, -3);
        h.assertTrue(be.shaftDepth() == 1, "too small is clamped to the min, got " + be.shaftDepth());

        // a hidden setting cannot be typed into either
        int lengthBefore = be.length();
        // In SHAFT mode the length control is hidden. Typing 7 into it must leave length as it
        // was.
        menu.setValue(player, length, 7);
        h.assertTrue(be.length() == lengthBefore, "a hidden setting can't be typed");

        // Removes the joined player before succeeding.
        h.getLevel().getServer().getPlayerList().remove(player);
        h.succeed();
    }

    // ---------------------------------------------------------------- helpers

    private static int countInv(Player p, Item item) {
        // Adds up the counts of every stack of the item in the player's main inventory list.
        int n = 0;
        for (ItemStack it : p.getInventory().items) if (it.is(item)) n += it.getCount();
        return n;
    }

    // -------------------------------------------------------------- vent limit

    /** Limits every vent to 60 blocks of room for the batch; the previous limit is saved. */
    @BeforeBatch(batch = VENT_LIMIT)
    public static void ventLimitOn(ServerLevel level) {
        // Saves the current limit, then sets 60 cells per vent for the batch.
        savedVentMax = LBMConfig.VENT_MAX_VOLUME.get();
        LBMConfig.VENT_MAX_VOLUME.set(60);
    }

    @AfterBatch(batch = VENT_LIMIT)
    public static void ventLimitOff(ServerLevel level) {
        // Puts the saved limit back when the batch ends.
        LBMConfig.VENT_MAX_VOLUME.set(savedVentMax);
    }

    /** Every vent in a room adds its own volume limit, so more vents hold a bigger room. */
    @GameTest(template = T, batch = VENT_LIMIT, timeoutTicks = 200)
    public static void eachVentLetsTheRoomBeBigger(GameTestHelper h) {
        // 100 interior cells. The first vent takes one, leaving 99, more than the 60 one vent may
        // hold.
        glassBox(h, 1, 1, 1, 7, 6, 7);
        BlockPos a = new BlockPos(4, 2, 4);
        BlockPos b = new BlockPos(5, 2, 5);
        h.setBlock(a, ModBlocks.OXYGEN_VENT.get());
        OxygenVentBlockEntity va = h.getBlockEntity(a);
        va.scan();
        // tooLarge is set and the room is not sealed.
        h.assertTrue(va.tooLarge() && !va.sealed(), "one vent (60) can't hold ~98 blocks, volume " + va.volume());

        // the report says how many vents to add
        List<OxygenReportPayload.Line> lines = OxygenReport.build(va);
        boolean addOne = false;
        for (OxygenReportPayload.Line l : lines) {
            // Looks for the fix.too_large advice with 1 as its first argument, one more vent
            // needed.
            if (l.label().getContents() instanceof TranslatableContents tc
                    && tc.getKey().equals("report.renvivan.oxygen.fix.too_large")
                    && String.valueOf(tc.getArgs()[0]).equals("1")) addOne = true;
        }
        h.assertTrue(addOne, "the report should say to add 1 more vent");

        // a second vent doubles the limit
        h.setBlock(b, ModBlocks.OXYGEN_VENT.get());
        // After the second vent goes in, one scan of the first vent counts both. 2 x 60 = 120 is
        // the new limit, and the 98 cells left fit inside it.
        va.scan();
        h.assertTrue(va.ventsInRoom() == 2 && va.volumeLimit() == 120,
                "2 vents x 60 = 120, got " + va.ventsInRoom() + " vents, " + va.volumeLimit());
        h.assertTrue(!va.tooLarge() && va.sealed(), "two vents should hold the room, volume " + va.volume());
        OxygenReportPayload.Line size = reportLine(OxygenReport.build(va), "size");
        // The size line's second argument is the room's limit, 120.
        h.assertTrue(size != null && String.valueOf(args(size.value())[1]).equals("120"),
                "report max should be 120, got " + (size == null ? null : size.value().getString()));
        h.succeed();
    }

    // -------------------------------------------------------------- oxygen life

    /** Turns oxygen mode on for the batch and makes crops wither after 5 seconds; the previous time is saved. */
    @BeforeBatch(batch = LIFE)
    public static void lifeOn(ServerLevel level) {
        // Oxygen mode is turned on for the batch, and crops wither after 5 seconds so the crop
        // test fits in its timeout.
        level.getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(true, level.getServer());
        savedWither = LBMConfig.CROP_WITHER_SECONDS.get();
        LBMConfig.CROP_WITHER_SECONDS.set(5);
    }

    @AfterBatch(batch = LIFE)
    public static void lifeOff(ServerLevel level) {
        // The rule is set back to false and the saved wither time is restored.
        level.getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(false, level.getServer());
        LBMConfig.CROP_WITHER_SECONDS.set(savedWither);
    }

    /** A sealed 5x5x5 glass room with a vent and a filled generator inside. */
    private static void ventedRoom(GameTestHelper h) {
        // A 5x5x5 glass room with 27 interior cells. The vent at (2,2,4) and the generator at
        // (2,2,2) each take one.
        glassBox(h, 1, 1, 1, 5, 5, 5);
        h.setBlock(new BlockPos(2, 2, 4), ModBlocks.OXYGEN_VENT.get());
        h.setBlock(new BlockPos(2, 2, 2), ModBlocks.OXYGEN_GENERATOR.get());
        OxygenGeneratorBlockEntity gen = h.getBlockEntity(new BlockPos(2, 2, 2));
        // 20,000 is put straight into the generator so it can feed the vent with no biomass.
        gen.fill(20_000);
    }

    /** Animals outside the oxygen run out of air; one in a pressurized room stays healthy. */
    @GameTest(template = T, batch = LIFE, timeoutTicks = 400, skyAccess = true)
    public static void animalsSuffocateOutsideOxygen(GameTestHelper h) {
        ventedRoom(h);
        // One cow inside the room at (4,2,4) and one outside the box at (7,2,7), which lies past
        // the shell at x=5.
        Cow inside = h.spawn(EntityType.COW, new BlockPos(4, 2, 4));
        Cow outside = h.spawn(EntityType.COW, new BlockPos(7, 2, 7));
        float max = inside.getMaxHealth();
        // After 300 ticks (15 seconds) the outside cow must be dead or hurt, and the inside cow
        // must be at full health.
        h.runAfterDelay(300L, () -> {
            h.assertTrue(!outside.isAlive() || outside.getHealth() < max,
                    "a cow outside should be suffocating, health " + outside.getHealth());
            DamageSource src = outside.getLastDamageSource();
            // The damage source must be DROWN, the damage type for running out of air, unless the
            // cow has already died.
            h.assertTrue(!outside.isAlive() || src != null && src.is(DamageTypes.DROWN),
                    "the damage should be from running out of air, got " + (src == null ? null : src.getMsgId()));
            h.assertTrue(inside.isAlive() && inside.getHealth() == max,
                    "a cow in the pressurized room must be fine, health " + inside.getHealth());
            h.succeed();
        });
    }

    /** Tracked crops outside the oxygen wither away; one in a pressurized room keeps growing. */
    @GameTest(template = T, batch = LIFE, timeoutTicks = 400, skyAccess = true)
    public static void cropsWitherOutsideOxygen(GameTestHelper h) {
        ventedRoom(h);
        // One crop inside the room at (4,2,3) and one outside the box at (7,1,2), each on
        // farmland.
        BlockPos in = new BlockPos(4, 2, 3);
        BlockPos out = new BlockPos(7, 1, 2);
        h.setBlock(in.below(), Blocks.FARMLAND);
        h.setBlock(out.below(), Blocks.FARMLAND);
        h.setBlock(in, Blocks.WHEAT);
        h.setBlock(out, Blocks.WHEAT);
        // Both crops are tracked by LifeSupport. Tracking is what lets a crop wither.
        LifeSupport.track(h.getLevel(), h.absolutePos(in));
        LifeSupport.track(h.getLevel(), h.absolutePos(out));
        // After 60 ticks (3 seconds) the outside crop must already be counting wither seconds.
        h.runAfterDelay(60L, () -> h.assertTrue(LifeSupport.witherSeconds(h.getLevel(), h.absolutePos(out)) > 0,
                "the outside crop should be withering"));
        // After 200 ticks (10 seconds), well past the 5-second wither time, the outside crop is
        // gone and the inside one still stands.
        h.runAfterDelay(200L, () -> {
            h.assertBlockNotPresent(Blocks.WHEAT, out);
            h.assertBlockPresent(Blocks.WHEAT, in);
            h.succeed();
        });
    }

    /** An oxygen tank holding the given amount. */
    private static ItemStack tankWith(int seconds) {
        // A new tank filled with the given amount. The callers treat one unit as one second of
        // breathing.
        ItemStack t = new ItemStack(ModItems.OXYGEN_TANK.get());
        OxygenTankItem.fill(t, seconds);
        return t;
    }

    /**
     * Pets in mask and tank breathe from the tank outside, switch to a spare tank
     * when the active one runs dry, get gear put on by shift-click and drop it
     * when they die.
     */
    @GameTest(template = T, batch = LIFE, timeoutTicks = 400, skyAccess = true)
    public static void petsBreatheFromTheirOxygenGear(GameTestHelper h) {
        UUID owner = UUID.randomUUID();
        Wolf suited = h.spawn(EntityType.WOLF, new BlockPos(2, 2, 2));
        Wolf swapper = h.spawn(EntityType.WOLF, new BlockPos(6, 2, 6));
        for (Wolf w : new Wolf[]{suited, swapper}) {
            // Both wolves are tamed to the same owner and told to sit, so they stay where they
            // were spawned.
            w.setTame(true, false);
            w.setOwnerUUID(owner);
            w.setOrderedToSit(true);
        }
        // slot 0: mask, slot 1: active tank, slot 2: spare tank
        ItemStackHandler gear = PetGear.gear(suited);
        // The first wolf has a mask and a 600-second tank. The second has a 3-second tank and a
        // 500-second spare, so its active tank runs dry within the window.
        gear.setStackInSlot(PetGear.MASK, new ItemStack(ModItems.OXYGEN_MASK.get()));
        gear.setStackInSlot(PetGear.TANK, tankWith(600));
        ItemStackHandler spareGear = PetGear.gear(swapper);
        spareGear.setStackInSlot(PetGear.MASK, new ItemStack(ModItems.OXYGEN_MASK.get()));
        spareGear.setStackInSlot(PetGear.TANK, tankWith(3));
        spareGear.setStackInSlot(PetGear.SPARE, tankWith(500));
        float max = suited.getMaxHealth();

        h.runAfterDelay(300L, () -> {
            h.assertTrue(suited.isAlive() && suited.getHealth() == max,
                    "a wolf in mask + tank should be fine outside, health " + suited.getHealth() + " last damage "
                            + (suited.getLastDamageSource() == null ? null : suited.getLastDamageSource().getMsgId())
                            + " air " + suited.getAirSupply());
            // PetGear.seconds reads what is left in a gear slot, here the active tank in slot 1.
            int left = PetGear.seconds(suited, PetGear.TANK);
            // 300 ticks is 15 seconds. At 1 per second the tank falls from 600 to about 585,
            // inside the allowed range of 580 to 599.
            h.assertTrue(left < 600 && left >= 580, "it breathes 1 oxygen a second from its tank, " + left + " left");
            h.assertTrue(swapper.isAlive() && swapper.getHealth() == max,
                    "the second wolf should have switched to its spare in time");
            // The swap puts the full spare in slot 1 and the empty tank in slot 2, so slot 1 reads
            // above 400 and slot 2 reads 0.
            h.assertTrue(PetGear.seconds(swapper, PetGear.TANK) > 400 && PetGear.seconds(swapper, PetGear.SPARE) == 0,
                    "the full spare is now the active tank, the empty one is in the spare slot");

            // shift-clicking a mask from the owner's inventory puts it on the pet
            Player player = h.makeMockPlayer(GameType.SURVIVAL);
            Wolf empty = h.spawn(EntityType.WOLF, new BlockPos(4, 2, 6));
            empty.setTame(true, false);
            empty.setOwnerUUID(player.getUUID());
            // The mask goes in the owner's inventory slot 9, the first grid slot.
            player.getInventory().setItem(9, new ItemStack(ModItems.OXYGEN_MASK.get()));
            PetGearMenu menu = new PetGearMenu(0, player.getInventory(), empty);
            // The pet menu's three gear slots come first, so menu index 3 is the owner's inventory
            // slot 9, and a shift-click there moves the mask onto the pet.
            menu.quickMoveStack(player, PetGear.SLOTS);
            h.assertTrue(PetGear.wearsMask(empty), "shift-click should put the mask on the pet");

            // the gear drops when the pet dies
            BlockPos at = BlockPos.containing(suited.position());
            // The wolf dies at once, so the check right after it finds the dropped mask within two
            // blocks of where it stood.
            suited.kill();
            h.assertTrue(!h.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(2.0),
                            e -> e.getItem().is(ModItems.OXYGEN_MASK.get())).isEmpty(),
                    "the mask should drop when the pet dies");
            h.succeed();
        });
    }
}
