// Stand-in for net.minecraft.world.level.ForcedChunksSavedData (Minecraft, with NeoForge's ticket tracking): force-loaded chunks of a level.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.saveddata.SavedData;

public class ForcedChunksSavedData extends SavedData {
    private final LongSet chunks = new LongOpenHashSet();
    /**
     * Only tickets owned by block positions are tracked and saved. NeoForge's version also keeps
     * tickets owned by entities, stored under their UUIDs.
     */
    private final Tickets<BlockPos> blockForcedChunks = new Tickets<>();

    public static SavedData.Factory<ForcedChunksSavedData> factory() {
        return new SavedData.Factory<>(ForcedChunksSavedData::new, ForcedChunksSavedData::load);
    }

    public Tickets<BlockPos> getBlockForcedChunks() {
        return blockForcedChunks;
    }

    public static ForcedChunksSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ForcedChunksSavedData d = new ForcedChunksSavedData();
        for (long c : tag.getLongArray("Forced")) d.chunks.add(c);
        ListTag list = tag.getList("BlockForced", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            ResourceLocation id = ResourceLocation.parse(e.getString("Mod"));
            BlockPos pos = BlockPos.of(e.getLong("Block"));
            for (long c : e.getLongArray("Chunks")) d.blockForcedChunks.add(id, pos, c, false);
            for (long c : e.getLongArray("TickingChunks")) d.blockForcedChunks.add(id, pos, c, true);
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray("Forced", chunks.toLongArray());
        ListTag list = new ListTag();
        for (Owner<BlockPos> o : blockForcedChunks.owners()) {
            CompoundTag e = new CompoundTag();
            e.putString("Mod", o.id().toString());
            e.putLong("Block", o.owner().asLong());
            e.putLongArray("Chunks", blockForcedChunks.chunks.getOrDefault(o, new LongOpenHashSet()).toLongArray());
            e.putLongArray("TickingChunks", blockForcedChunks.tickingChunks.getOrDefault(o, new LongOpenHashSet()).toLongArray());
            list.add(e);
        }
        tag.put("BlockForced", list);
        return tag;
    }

    /** A ticket owner: the controller that made the ticket and the thing it was made for. */
    public record Owner<T>(ResourceLocation id, T owner) {
    }

    /** Tickets by owner, kept apart for chunks that only load and chunks that also tick. */
    public static class Tickets<T> {
        private final Map<Owner<T>, LongSet> chunks = new Object2ObjectLinkedOpenHashMap<>();
        private final Map<Owner<T>, LongSet> tickingChunks = new Object2ObjectLinkedOpenHashMap<>();

        public Map<Owner<T>, LongSet> getChunks() {
            return chunks;
        }

        public Map<Owner<T>, LongSet> getTickingChunks() {
            return tickingChunks;
        }

        /** Adds a ticket; false when the owner already had it. */
        public boolean add(ResourceLocation id, T owner, long chunk, boolean ticking) {
            return (ticking ? tickingChunks : chunks).computeIfAbsent(new Owner<>(id, owner), o -> new LongOpenHashSet()).add(chunk);
        }

        /** Removes a ticket; false when there was none. */
        public boolean remove(ResourceLocation id, T owner, long chunk, boolean ticking) {
            Map<Owner<T>, LongSet> map = ticking ? tickingChunks : chunks;
            Owner<T> key = new Owner<>(id, owner);
            LongSet set = map.get(key);
            if (set == null || !set.remove(chunk)) return false;
            if (set.isEmpty()) map.remove(key);
            return true;
        }

        public java.util.Set<Owner<T>> owners() {
            java.util.Set<Owner<T>> all = new java.util.LinkedHashSet<>(chunks.keySet());
            all.addAll(tickingChunks.keySet());
            return all;
        }
    }
}
