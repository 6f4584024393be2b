/*
 * Runs one server in a temporary world for the whole class and drives it through joined players to
 * check what survival players are kept from doing, how the Picker returns placed blocks, and the
 * kits handed out on join. Each test joins its own player and works at its own coordinates because
 * the level and its game rules are shared. For the same reason the oxygen test restores the rule
 * it changes in a finally block.
 */
package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvivan.economy.Economy;
import com.renvivan.item.OxygenTankItem;
import com.renvivan.registry.ModGameRules;
import com.renvivan.registry.ModItems;
import com.renvivan.rules.ModTags;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** What restricted (survival) players may and may not do, and their first-join kits. */
class RulesTest {
    @TempDir static Path world;
    static Host host;
    static ServerLevel level;

    /**
     * Started once before all tests and stopped after the last, so whatever one test leaves in the
     * level stays visible to the others.
     */
    @BeforeAll static void start() { host = Host.start(world, false); level = host.overworld(); }
    @AfterAll static void stop() { host.stop(); }

    /**
     * Centers the new entity on the block column: BlockPos(0, -60, -20) puts it at (0.5, -60,
     * -19.5).
     */
    static <T extends Entity> T spawn(EntityType<T> type, BlockPos pos) {
        T e = type.create(level);
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(e);
        return e;
    }

    /**
     * The block's box grown by 3 on each side is a 7-block cube around pos, so drops that scatter
     * a little are still found.
     */
    static <T extends Entity> List<T> around(Class<T> kind, BlockPos pos) {
        return level.getEntitiesOfClass(kind, new AABB(pos).inflate(3));
    }

    @Test
    void noBreakingByHandButAHint() {
        ServerPlayer kim = Play.join(host, "Kim");
        // Stone is set straight into the level and so counts as natural, while the dirt goes
        // through Play.place as a player's block.
        BlockPos natural = new BlockPos(20, -60, 0), placed = new BlockPos(22, -60, 0);
        level.setBlockAndUpdate(natural, Blocks.STONE.defaultBlockState());
        Play.place(kim, placed, Items.DIRT);
        assertFalse(kim.gameMode.destroyBlock(natural));
        assertFalse(kim.gameMode.destroyBlock(placed));
        assertEquals(Blocks.STONE, level.getBlockState(natural).getBlock());
        assertEquals(Blocks.DIRT, level.getBlockState(placed).getBlock());
        host.tick(60); // hints are spaced by 60 ticks of game time
        // Read once here so the checks below compare only what the next action sends.
        Play.chat(kim);
        kim.gameMode.startDestroyBlock(natural, Direction.UP);
        assertEquals("Natural blocks can't be broken by hand; machines gather them", Play.chat(kim));
        // One tick later the 60-tick spacing has not passed, so digging the placed block must stay
        // silent.
        host.tick(1);
        kim.gameMode.startDestroyBlock(placed, Direction.UP);
        assertEquals("", Play.chat(kim)); // one hint per 3 seconds
        host.tick(60); // digging dirt by hand would take 15 ticks
        assertEquals(Blocks.DIRT, level.getBlockState(placed).getBlock());
        // Now 61 ticks have passed since the first hint, so the placed-block hint is due.
        kim.gameMode.startDestroyBlock(placed, Direction.UP);
        assertEquals("Use the Picker to pick up blocks you placed", Play.chat(kim));
        // a hand-breakable cobweb digs: a sword takes 8 ticks
        BlockPos web = new BlockPos(24, -60, 0);
        level.setBlockAndUpdate(web, Blocks.COBWEB.defaultBlockState());
        kim.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        kim.gameMode.startDestroyBlock(web, Direction.UP);
        // Still a web after 6 ticks and air after one more, which shows hand digging goes ahead
        // for this block.
        host.tick(6);
        assertEquals(Blocks.COBWEB, level.getBlockState(web).getBlock());
        host.tick(1);
        assertTrue(level.getBlockState(web).isAir());
        // creative players are not restricted
        kim.setGameMode(GameType.CREATIVE);
        assertTrue(kim.gameMode.destroyBlock(natural));
        assertTrue(level.getBlockState(natural).isAir());
        kim.setGameMode(GameType.SURVIVAL);
    }

    @Test
    void pickerTakesBackOnlyYourOwnBlocks() {
        ServerPlayer pam = Play.join(host, "Pam"), quin = Play.join(host, "Quin");
        BlockPos pos = new BlockPos(-20, -60, 20);
        Play.place(pam, pos, Items.DIRT);
        // Counted after placing, so the had + 1 check below proves the Picker put the block back
        // into Pam's inventory.
        int had = Play.count(pam, Items.DIRT);
        Play.chat(quin);
        Play.use(quin, pos, new ItemStack(ModItems.PICKER.get()));
        assertEquals(Blocks.DIRT, level.getBlockState(pos).getBlock());
        assertEquals("This belongs to Pam", Play.chat(quin));
        Play.use(pam, pos, new ItemStack(ModItems.PICKER.get()));
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(had + 1, Play.count(pam, Items.DIRT));
        // a cauldron she placed that has filled gives the cauldron back
        Play.place(pam, pos, Items.CAULDRON);
        // Changing the state at the same position keeps the placement record, and the Picker
        // returns a plain cauldron, not the filled one.
        level.setBlockAndUpdate(pos, Blocks.WATER_CAULDRON.defaultBlockState());
        Play.use(pam, pos, new ItemStack(ModItems.PICKER.get()));
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(1, Play.count(pam, Items.CAULDRON));
    }

    @Test
    void noRightClickHarvestAndNoTrampling() {
        ServerPlayer lou = Play.join(host, "Lou");
        BlockPos bush = new BlockPos(0, -60, 20);
        level.setBlockAndUpdate(bush, Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3));
        Play.use(lou, bush, ItemStack.EMPTY);
        assertEquals(3, level.getBlockState(bush).getValue(SweetBerryBushBlock.AGE));
        assertTrue(around(ItemEntity.class, bush).isEmpty());
        // In creative the click harvests as in vanilla: berries drop and the bush falls back to
        // age 1.
        lou.setGameMode(GameType.CREATIVE);
        Play.use(lou, bush, ItemStack.EMPTY);
        lou.setGameMode(GameType.SURVIVAL);
        assertEquals(1, level.getBlockState(bush).getValue(SweetBerryBushBlock.AGE));
        assertFalse(around(ItemEntity.class, bush).isEmpty());
        // the glow berry vines are in the same tag
        assertTrue(Blocks.CAVE_VINES.defaultBlockState().is(ModTags.NO_HAND_HARVEST) && Blocks.CAVE_VINES_PLANT.defaultBlockState().is(ModTags.NO_HAND_HARVEST));

        // One below y -60, so a cow spawned at farm.above() stands on it.
        BlockPos farm = new BlockPos(3, -61, 20);
        level.setBlockAndUpdate(farm, Blocks.FARMLAND.defaultBlockState());
        // A fall distance of 10 always wins vanilla's trample roll, which needs a random float
        // below fall distance minus 0.5, so only who falls decides the result.
        Blocks.FARMLAND.fallOn(level, level.getBlockState(farm), farm, lou, 10);
        assertEquals(Blocks.FARMLAND, level.getBlockState(farm).getBlock());
        Blocks.FARMLAND.fallOn(level, level.getBlockState(farm), farm, spawn(EntityType.COW, farm.above()), 10);
        assertEquals(Blocks.DIRT, level.getBlockState(farm).getBlock()); // mobs still trample
    }

    @Test
    void explosionsBreakOnlyPlacedBlocks() {
        ServerPlayer max = Play.join(host, "Max");
        BlockPos placed = new BlockPos(-20, -60, 0), natural = new BlockPos(-19, -60, 0);
        Play.place(max, placed, Items.DIRT);
        level.setBlockAndUpdate(natural, Blocks.DIRT.defaultBlockState());
        // Centered on the x boundary between the placed block at -20 and the natural one at -19,
        // so distance favors neither.
        level.explode(null, -19.0, -59.5, 0.5, 3, Level.ExplosionInteraction.TNT);
        assertTrue(level.getBlockState(placed).isAir());
        assertEquals(Blocks.DIRT, level.getBlockState(natural).getBlock());
        assertEquals(Blocks.GRASS_BLOCK, level.getBlockState(placed.below()).getBlock());
    }

    @Test
    void killsByPlayersAndTheEnvironmentDropNothing() {
        ServerPlayer ned = Play.join(host, "Ned");
        BlockPos at = new BlockPos(0, -60, -20);
        // Three kills, since a zombie's flesh drop is random and may be zero; player kills
        // normally also leave experience orbs.
        for (int i = 0; i < 3; i++) {
            LivingEntity zombie = spawn(EntityType.ZOMBIE, at);
            zombie.setHealth(1);
            ned.attack(zombie);
            assertFalse(zombie.isAlive());
        }
        assertTrue(around(ItemEntity.class, at).isEmpty());
        assertTrue(around(ExperienceOrb.class, at).isEmpty());
        // A fall death drops nothing; a cow always drops beef, so the non-empty check after
        // generic damage cannot pass by luck.
        spawn(EntityType.COW, at).hurt(level.damageSources().fall(), 100);
        assertTrue(around(ItemEntity.class, at).isEmpty());
        spawn(EntityType.COW, at).hurt(level.damageSources().generic(), 100);
        assertFalse(around(ItemEntity.class, at).isEmpty()); // other deaths keep their loot
        // Posting the event directly tests that fishing loot is canceled without needing a rod or
        // water.
        assertTrue(NeoForge.EVENT_BUS.post(new ItemFishedEvent(ned, List.of(new ItemStack(Items.STRING)))).isCanceled());
    }

    @Test
    void starterKitOnceAndOxygenKitInOxygenWorlds() {
        ServerPlayer oli = Play.join(host, "Oli");
        assertEquals(25_000, Economy.balance(host.server(), oli.getUUID()));
        assertEquals(1, Play.count(oli, ModItems.LUMBER_MACHINE.get()));
        assertEquals(16, Play.count(oli, Items.BREAD));
        assertTrue(Play.chat(oli).startsWith("Welcome!"));
        assertEquals(0, Play.count(oli, ModItems.OXYGEN_MASK.get()));
        // Removing Oli from the player list logs the player out, so the next join is a rejoin:
        // balance and lumber machine must not double.
        host.server().getPlayerList().remove(oli);
        // Switched on between joins, so the oxygen kit must arrive on a rejoin after the starter
        // kit was already given.
        level.getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(true, host.server());
        try {
            oli = Play.join(host, "Oli");
            assertEquals(25_000, Economy.balance(host.server(), oli.getUUID()));
            assertEquals(1, Play.count(oli, ModItems.LUMBER_MACHINE.get()));
            assertEquals(1, Play.count(oli, ModItems.OXYGEN_MASK.get()));
            assertEquals(64, Play.count(oli, Items.GLASS));
            // orElseThrow fails the test if no tank was given; a fresh tank must be full.
            ItemStack tank = oli.getInventory().items.stream().filter(s -> s.is(ModItems.OXYGEN_TANK.get())).findFirst().orElseThrow();
            assertEquals(OxygenTankItem.capacityOf(tank), OxygenTankItem.contents(tank).amount());
            assertTrue(Play.chat(oli).startsWith("Oxygen Mode is on"));
            host.server().getPlayerList().remove(oli);
            // A third join with the rule on gives no second mask and no message.
            oli = Play.join(host, "Oli");
            assertEquals(1, Play.count(oli, ModItems.OXYGEN_MASK.get()));
            assertEquals("", Play.chat(oli));
        } finally {
            // Restored because the shared level's rules would otherwise carry into other tests.
            level.getGameRules().getRule(ModGameRules.OXYGEN_MODE).set(false, host.server());
        }
    }
}
