// Stand-in for net.neoforged.neoforge.common.world.chunk.TicketController (NeoForge): forces chunks for block owners, recorded in the level's ForcedChunksSavedData.
package net.neoforged.neoforge.common.world.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ForcedChunksSavedData;
import org.jetbrains.annotations.Nullable;

public final class TicketController {
    /** Controllers registered through RegisterTicketControllersEvent, by id. */
    static final Map<ResourceLocation, TicketController> REGISTERED = new LinkedHashMap<>();

    private final ResourceLocation id;
    @Nullable private final LoadingValidationCallback callback;

    public TicketController(ResourceLocation id, @Nullable LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public ResourceLocation id() { return id; }

    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!REGISTERED.containsKey(id)) throw new IllegalStateException("Ticket controller " + id + " is not registered");
        ForcedChunksSavedData data = data(level);
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        boolean changed = add ? data.getBlockForcedChunks().add(id, owner.immutable(), chunk, ticking)
                : data.getBlockForcedChunks().remove(id, owner, chunk, ticking);
        if (changed) data.setDirty();
        return changed;
    }

    static ForcedChunksSavedData data(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(ForcedChunksSavedData.factory(), "chunks");
    }

    /** Runs every registered controller's validation callback over the tickets saved in this level (called by the host when a level loads). */
    public static void validateTickets(ServerLevel level) {
        for (TicketController c : REGISTERED.values())
            if (c.callback != null) c.callback.validateTickets(level, new TicketHelper(data(level), c.id));
    }
}
