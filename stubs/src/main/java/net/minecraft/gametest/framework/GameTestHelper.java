// Stand-in for net.minecraft.gametest.framework.GameTestHelper (Minecraft): what a game test uses: positions relative to its template, world access, assertions and timing.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class GameTestHelper {
    private final GameTestInfo info;

    public GameTestHelper(GameTestInfo info) { this.info = info; }

    public ServerLevel getLevel() { return info.getLevel(); }

    public BlockPos absolutePos(BlockPos relative) {
        // A plain offset from the origin, whereas Minecraft's helper also turns the relative
        // position by the test structure's rotation, which this stub does not have.
        return info.getOrigin().offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public void setBlock(BlockPos pos, Block block) { setBlock(pos, block.defaultBlockState()); }

    public void setBlock(BlockPos pos, BlockState state) { getLevel().setBlock(absolutePos(pos), state, 3); }

    public BlockState getBlockState(BlockPos pos) { return getLevel().getBlockState(absolutePos(pos)); }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        BlockEntity be = getLevel().getBlockEntity(absolutePos(pos));
        if (be == null) throw new GameTestAssertException("Missing block entity at " + pos);
        return (T) be;
    }

    /** Adds a new entity standing on the bottom centre of the relative position. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        E entity = type.create(getLevel());
        if (entity == null) throw new GameTestAssertException("Failed to create entity " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
        BlockPos abs = absolutePos(pos);
        // Minecraft's helper also marks a spawned Mob as persistence-required before adding it,
        // and this stub does not.
        entity.moveTo(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5, 0.0F, 0.0F);
        getLevel().addFreshEntity(entity);
        return entity;
    }

    /** A player that is not joined to the server (no connection), with its own random UUID. */
    public Player makeMockPlayer(GameType gameType) {
        return new Player(getLevel(), BlockPos.ZERO, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
            @Override public boolean isCreative() { return gameType == GameType.CREATIVE; }
        };
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) throw new GameTestAssertException("Expected " + BuiltInRegistries.BLOCK.getKey(block)
                + ", got " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos);
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) throw new GameTestAssertException("Did not expect " + BuiltInRegistries.BLOCK.getKey(block) + " at " + pos);
    }

    public void assertItemEntityPresent(Item item, BlockPos pos, double range) {
        if (!hasItemEntity(item, pos, range))
            throw new GameTestAssertException("Expected " + BuiltInRegistries.ITEM.getKey(item) + " item near " + pos);
    }

    public void assertItemEntityNotPresent(Item item, BlockPos pos, double range) {
        if (hasItemEntity(item, pos, range))
            throw new GameTestAssertException("Did not expect " + BuiltInRegistries.ITEM.getKey(item) + " item near " + pos);
    }

    private boolean hasItemEntity(Item item, BlockPos pos, double range) {
        return getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(absolutePos(pos)).inflate(range), Entity::isAlive)
                .stream().anyMatch(e -> e.getItem().is(item));
    }

    public void succeed() { info.succeed(); }

    /** Succeeds on the first tick the check passes. */
    public void succeedWhen(Runnable check) { startSequence().thenWaitUntil(check).thenSucceed(); }

    public void runAfterDelay(long ticks, Runnable action) { info.runAtTickTime(info.getTick() + ticks, action); }

    public void onEachTick(Runnable action) { info.onEachTick(action); }

    public long getTick() { return info.getTick(); }

    public GameTestSequence startSequence() {
        GameTestSequence s = new GameTestSequence(info);
        info.sequences.add(s);
        return s;
    }
}
