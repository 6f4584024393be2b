/*
 * SavedData holding three maps, each written to its own compound tag: balances and lifetime are
 * keyed by UUID string, saturation by its raw market key. FACTORY pairs the empty constructor with
 * load so the data storage can create or read the store under NAME. The maps are package-private,
 * so Economy changes them directly and must call setDirty itself or the change is not saved.
 */
package com.renvivan.economy;

import it.unimi.dsi.fastutil.objects.Object2DoubleOpenHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent economy store (SavedData, stored in the overworld). Balances and
 * lifetime earnings are per-player; market saturation drives dynamic pricing.
 * Economy calls {@link #setDirty()} on every mutation.
 */
public class EconomyData extends SavedData {

    /**
     * Key under which the data storage files this store; a different value would not find data
     * already saved under this one.
     */
    public static final String NAME = "renvivan_economy";

    public static final Factory<EconomyData> FACTORY = new Factory<>(
            EconomyData::new, EconomyData::load);

    /** player -> balance in mills */
    final Map<UUID, Long> balances = new HashMap<>();
    /** player -> lifetime earnings in mills (deposits counted as earnings) */
    final Map<UUID, Long> lifetime = new HashMap<>();
    /**
     * market key -> saturation ("sales volume currently pressing prices down").
     * Key is the item id, or "player|item" when the market is not shared.
     */
    final Object2DoubleOpenHashMap<String> saturation = new Object2DoubleOpenHashMap<>();

    /**
     * getCompound gives an empty tag for a missing section, so a save lacking one loads with that
     * map empty; a key that is not a UUID makes UUID.fromString throw.
     */
    public static EconomyData load(CompoundTag tag, HolderLookup.Provider provider) {
        EconomyData d = new EconomyData();
        CompoundTag bal = tag.getCompound("balances");
        for (String k : bal.getAllKeys()) d.balances.put(UUID.fromString(k), bal.getLong(k));
        CompoundTag life = tag.getCompound("lifetime");
        for (String k : life.getAllKeys()) d.lifetime.put(UUID.fromString(k), life.getLong(k));
        CompoundTag sat = tag.getCompound("saturation");
        for (String k : sat.getAllKeys()) d.saturation.put(k, sat.getDouble(k));
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag bal = new CompoundTag();
        balances.forEach((k, v) -> bal.putLong(k.toString(), v));
        tag.put("balances", bal);
        CompoundTag life = new CompoundTag();
        lifetime.forEach((k, v) -> life.putLong(k.toString(), v));
        tag.put("lifetime", life);
        CompoundTag sat = new CompoundTag();
        saturation.object2DoubleEntrySet().forEach(e -> sat.putDouble(e.getKey(), e.getDoubleValue()));
        tag.put("saturation", sat);
        return tag;
    }
}
