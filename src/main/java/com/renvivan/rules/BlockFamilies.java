/*
 * Decides whether two blocks count as the same block for the picker. It does this by direct
 * identity, by reducing waxed and weathered copper to one base form, or by shared membership in a
 * list of configured block tags. The tag list is built lazily from config on first use and cached
 * until invalidate clears it.
 */
package com.renvivan.rules;

import com.renvivan.LBMConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.HoneycombItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopper;

/**
 * Tag system for the picker to be able to pick blocks that are connected
 * based on the block family tags, and to treat waxed and weathered copper as one block
 */
public final class BlockFamilies {
    /**
     * Cached parsed tags; null means "rebuild on next tags() call".
     */
    private static volatile List<TagKey<Block>> familyTags;

    private BlockFamilies() {}

    /**
     * Drops the cache so the next comparison re-reads the configured tag strings.
     */
    public static void invalidate() {
        familyTags = null;
    }

    public static boolean same(Block placed, Block now) {
        if (placed == now) return true;

        // For non-copper blocks copperBase returns the block unchanged, so this only matches when
        // both sides reduce to the same copper base.
        if (copperBase(placed) == copperBase(now)) return true;
        for (TagKey<Block> tag : tags()) {
            // Both blocks must carry at least one configured tag in common; one side alone is not
            // enough.
            if (placed.builtInRegistryHolder().is(tag) && now.builtInRegistryHolder().is(tag)) return true;
        }
        return false;
    }

    private static Block copperBase(Block b) {
        // Waxed blocks map to their unwaxed form, anything else passes through, then getFirst
        // walks back to the least weathered stage.
        Block unwaxed = HoneycombItem.WAX_OFF_BY_BLOCK.get().getOrDefault(b, b);
        return WeatheringCopper.getFirst(unwaxed);
    }

    private static List<TagKey<Block>> tags() {
        List<TagKey<Block>> t = familyTags;
        // Fast path once built, so config parsing happens only once per invalidate.
        if (t != null) return t;
        List<TagKey<Block>> list = new ArrayList<>();
        if (LBMConfig.SPEC.isLoaded()) {
            for (String s : LBMConfig.BLOCK_FAMILY_TAGS.get()) {
                // A leading "#" is stripped, so "#ns:path" and "ns:path" give the same tag, and
                // strings that don't parse are skipped silently.
                ResourceLocation id = ResourceLocation.tryParse(s.startsWith("#") ? s.substring(1) : s);
                if (id != null) list.add(TagKey.create(Registries.BLOCK, id));
            }
        }
        // Stored as an immutable copy, so callers iterating the cached list can't change it.
        familyTags = List.copyOf(list);
        return familyTags;
    }
}
