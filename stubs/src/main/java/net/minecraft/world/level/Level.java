// Stand-in for net.minecraft.world.level.Level (Minecraft): a world of chunks, block entities and entities, shared by server and client.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private DamageSources damageSources;
    protected long gameTime;
    protected final Long2ObjectLinkedOpenHashMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Int2ObjectOpenHashMap<Entity> entitiesById = new Int2ObjectOpenHashMap<>();
    private final Map<BlockPos, TickingBlockEntity> tickers = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    @Nullable
    public abstract MinecraftServer getServer();

    public abstract GameRules getGameRules();

    public abstract List<? extends Player> players();

    public abstract RecipeManager getRecipeManager();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public int getMinBuildHeight() {
        // Fixed to -64 for every dimension in this stub, as 320 is below; Minecraft takes both
        // limits from the level's dimension type.
        return -64;
    }

    @Override
    public int getMaxBuildHeight() {
        return 320;
    }

    // ---- chunks

    /** The chunk at the given chunk coordinates; every chunk loads on demand as flat ground. */
    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk c = chunks.get(key);
        if (c == null) {
            c = new LevelChunk(this, new ChunkPos(x, z));
            c.fillFlat();
            chunks.put(key, c);
        }
        return c;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Every chunk made so far, for ticking and saving. */
    public Collection<LevelChunk> getChunks() {
        return chunks.values();
    }

    /** Puts a chunk read from disk in place of the generated one. */
    public void putChunk(LevelChunk chunk) {
        chunks.put(chunk.getPos().toLong(), chunk);
        for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities().values())) setBlockEntity(be);
    }

    public boolean isLoaded(BlockPos pos) {
        // Only the height range is checked here; Minecraft's isLoaded also needs the chunk at pos
        // to be loaded.
        return !isOutsideBuildHeight(pos);
    }

    public boolean shouldTickBlocksAt(long chunkPos) {
        return chunks.containsKey(chunkPos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z);
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state);
        if (old == null) return false;
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moving);
        BlockEntity be = chunk.getBlockEntity(pos);
        if (be != null && !state.is(old.getBlock())) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, moving);
        if (state.getBlock() instanceof EntityBlock eb) {
            be = chunk.getBlockEntity(pos);
            if (be == null) {
                be = eb.newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                // a state change of the same block keeps the block entity
                be.setBlockState(state);
                updateTicker(be);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        // No neighbour shape updates run here for any flags; Minecraft also calls updateShape on
        // the neighbours unless the UPDATE_KNOWN_SHAPE bit is set.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, old.getBlock());
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air in this stub; Minecraft puts back the block of whatever fluid is at pos.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
        // Unlike Minecraft, no break particles, sound event or game event are sent, and the spot
        // always becomes air instead of keeping its fluid.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // Any interaction but NONE breaks blocks here; Minecraft chooses the block effect from the
        // interaction and game rules such as mobGriefing.
        Explosion e = new Explosion(this, source, x, y, z, radius, interaction != ExplosionInteraction.NONE);
        if (!isClientSide) {
            e.explode();
            e.finalizeExplosion();
        }
        return e;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    /** Tells the six neighbours that the block at pos changed, after NeoForge's NeighborNotifyEvent. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        BlockEvent.NeighborNotifyEvent event = new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos), EnumSet.allOf(Direction.class), false);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        for (Direction d : UPDATE_ORDER) neighborChanged(pos.relative(d), block, pos);
    }

    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) {
        if (isClientSide || isOutsideBuildHeight(pos)) return;
        getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false);
    }

    // comparators are the only readers of analog output, and this host has none
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    // the next four tell clients about changes; the server itself has nothing to do
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void blockEntityChanged(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).setUnsaved(true);
    }

    // ---- redstone

    public int getSignal(BlockPos pos, Direction dir) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, dir);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    public boolean hasSignal(BlockPos pos, Direction dir) {
        return getSignal(pos, dir) > 0;
    }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getBlockState(pos.relative(d)).getDirectSignal(this, pos.relative(d), d));
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) if (hasSignal(pos.relative(d), d)) return true;
        return false;
    }

    // ---- block entities

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        // A missing block entity stays null here, where Minecraft creates one on demand when the
        // block at pos is an EntityBlock.
        BlockEntity be = getChunkAt(pos).getBlockEntity(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (isOutsideBuildHeight(pos)) return;
        // Stored whatever block stands at pos; Minecraft's chunk ignores a block entity whose
        // block has none.
        BlockEntity old = getChunkAt(pos).getBlockEntities().put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        updateTicker(be);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = getChunkAt(pos).getBlockEntities().remove(pos);
        if (be != null) be.setRemoved();
        tickers.remove(pos);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void updateTicker(T be) {
        BlockState state = be.getBlockState();
        BlockEntityTicker<T> ticker = state.getBlock() instanceof EntityBlock eb
                ? eb.getTicker(this, state, (BlockEntityType<T>) be.getType()) : null;
        TickingBlockEntity t = tickers.get(be.getBlockPos());
        if (ticker == null) tickers.remove(be.getBlockPos());
        else if (t != null && t.be == be) t.ticker = (BlockEntityTicker<BlockEntity>) ticker;
        else tickers.put(be.getBlockPos(), new TickingBlockEntity(be, (BlockEntityTicker<BlockEntity>) ticker));
    }

    /** Runs each block entity's ticker once; ones added meanwhile start next tick. */
    protected void tickBlockEntities() {
        for (TickingBlockEntity t : new ArrayList<>(tickers.values())) {
            BlockPos pos = t.be.getBlockPos();
            if (tickers.get(pos) != t) continue;
            if (t.be.isRemoved()) {
                tickers.remove(pos);
                continue;
            }
            BlockState state = getBlockState(pos);
            if (t.be.getType().isValid(state)) t.ticker.tick(this, pos, state, t.be);
        }
    }

    private static final class TickingBlockEntity {
        final BlockEntity be;
        BlockEntityTicker<BlockEntity> ticker;

        TickingBlockEntity(BlockEntity be, BlockEntityTicker<BlockEntity> ticker) {
            this.be = be;
            this.ticker = ticker;
        }
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, @Nullable C context) {
        return getCapability(cap, pos, null, null, context);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity be, @Nullable C context) {
        if (isOutsideBuildHeight(pos)) return null;
        if (state == null) state = getBlockState(pos);
        if (be == null) be = getBlockEntity(pos);
        return cap.getCapability(this, pos, state, be, context);
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        // Duplicates are judged by numeric id here, and no NeoForge EntityJoinLevelEvent is
        // posted; Minecraft's server rejects a second entity with the same UUID.
        if (entity.isRemoved() || entitiesById.containsKey(entity.getId())) return false;
        entities.add(entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) {
        return getEntitiesOfClass(cls, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved() && cls.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(cls.cast(e))) list.add(cls.cast(e));
        }
        return list;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : getEntitiesOfClass(Entity.class, box, filter)) if (e != except) list.add(e);
        return list;
    }

    protected void removeEntity(Entity entity) {
        entities.remove(entity);
        entitiesById.remove(entity.getId(), entity);
    }

    /** Drops removed entities from the lists. */
    protected void pruneEntities() {
        entities.removeIf(e -> {
            if (!e.isRemoved()) return false;
            entitiesById.remove(e.getId(), e);
            return true;
        });
    }

    @Nullable
    public Player getPlayerByUUID(java.util.UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            // Dead players are skipped as well here; Minecraft's version skips only spectators
            // and, when creativePlayers is true, creative players.
            if (p.isSpectator() || creativePlayers && p.isCreative() || !p.isAlive()) continue;
            double d = p.distanceToSqr(x, y, z);
            if (d < bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }
}
