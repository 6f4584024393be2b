// Stand-in for net.minecraft.server.level.ServerLevel (Minecraft): the server's level, which ticks and keeps its saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Every entity in the level, players included (a copy, for saving). */
    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
        removeEntity(player);
    }

    /** One game tick: time, random block ticks, entities, then block entities. */
    public void tick(BooleanSupplier haveTime) {
        // Unlike Minecraft's level, there is no weather, fluid random tick or scheduled block or
        // fluid tick, and every chunk held is ticked whether or not a player is near.
        gameTime++;
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        for (LevelChunk chunk : new ArrayList<>(getChunks())) {
            for (int s = 0; s < chunk.getSectionsCount(); s++) {
                if (chunk.isSectionEmpty(s)) continue;
                for (int i = 0; i < speed; i++) {
                    BlockPos pos = new BlockPos(chunk.getPos().getMinBlockX() + random.nextInt(16),
                            getMinBuildHeight() + s * 16 + random.nextInt(16), chunk.getPos().getMinBlockZ() + random.nextInt(16));
                    BlockState state = chunk.getBlockState(pos);
                    if (state.isRandomlyTicking()) state.randomTick(this, pos, random);
                }
            }
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) continue;
            e.tick();
        }
        pruneEntities();
        tickBlockEntities();
    }

    /** Sends the block and, when its block entity has one, its update packet to every connected player. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The update goes out at once to every player in this level, where Minecraft marks the
        // change on the chunk and sends it at the next broadcast only to players tracking that
        // chunk.
        BlockEntity be = getBlockEntity(pos);
        Packet<ClientGamePacketListener> data = be == null ? null : be.getUpdatePacket();
        for (ServerPlayer p : players) {
            if (p.connection == null) continue;
            p.connection.send(new ClientboundBlockUpdatePacket(pos.immutable(), getBlockState(pos)));
            if (data != null) p.connection.send(data);
        }
    }

    /** Particles are drawn by clients: sends them to every player near enough; returns how many were sent them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players) if (sendParticles(p, particle, false, x, y, z, count, dx, dy, dz, speed)) sent++;
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y,
                                                             double z, int count, double dx, double dy, double dz, double speed) {
        if (player.level() != this || player.distanceToSqr(x, y, z) >= (longDistance ? 512 * 512 : 32 * 32)) return false;
        if (player.connection != null) player.connection.send(new ClientboundLevelParticlesPacket(particle, longDistance, x, y, z,
                (float) dx, (float) dy, (float) dz, (float) speed, count));
        return true;
    }
}
