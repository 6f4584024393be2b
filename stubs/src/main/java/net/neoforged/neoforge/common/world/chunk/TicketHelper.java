// Stand-in for net.neoforged.neoforge.common.world.chunk.TicketHelper (NeoForge): one controller's saved block tickets, removable during validation.
package net.neoforged.neoforge.common.world.chunk;

import com.mojang.datafixers.util.Pair;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ForcedChunksSavedData;

/**
 * Only block-owned tickets are gathered here; NeoForge's helper also exposes entity-owned tickets
 * and lets listeners remove single tickets, not only all of an owner's.
 */
public final class TicketHelper {
    private final ForcedChunksSavedData data;
    private final ResourceLocation id;
    /** Owner -> (non-ticking chunks, ticking chunks). */
    private final Map<BlockPos, Pair<LongSet, LongSet>> blockTickets = new HashMap<>();

    TicketHelper(ForcedChunksSavedData data, ResourceLocation id) {
        this.data = data;
        this.id = id;
        ForcedChunksSavedData.Tickets<BlockPos> t = data.getBlockForcedChunks();
        collect(t.getChunks(), false);
        collect(t.getTickingChunks(), true);
    }

    private void collect(Map<ForcedChunksSavedData.Owner<BlockPos>, LongSet> map, boolean ticking) {
        map.forEach((owner, chunks) -> {
            if (!owner.id().equals(id)) return;
            Pair<LongSet, LongSet> p = blockTickets.computeIfAbsent(owner.owner(),
                    k -> Pair.of(new LongOpenHashSet(), new LongOpenHashSet()));
            (ticking ? p.getSecond() : p.getFirst()).addAll(chunks);
        });
    }

    public Map<BlockPos, Pair<LongSet, LongSet>> getBlockTickets() { return blockTickets; }

    public void removeAllTickets(BlockPos owner) {
        ForcedChunksSavedData.Owner<BlockPos> key = new ForcedChunksSavedData.Owner<>(id, owner);
        ForcedChunksSavedData.Tickets<BlockPos> t = data.getBlockForcedChunks();
        if (t.getChunks().remove(key) != null | t.getTickingChunks().remove(key) != null) data.setDirty();
        blockTickets.remove(owner);
    }
}
