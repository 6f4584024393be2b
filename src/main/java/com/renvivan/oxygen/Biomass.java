/*
 * Turns the configured biomass list into an item-to-value table, built lazily on the first query
 * and kept until invalidate clears it. Tag entries are applied as they are read, plain item
 * entries then overwrite them, and items whose final value is zero or less are dropped. Such items
 * return 0 from value, just like unlisted items. Both methods that touch the cached table are
 * synchronized.
 */
package com.renvivan.oxygen;

import com.renvivan.LBMConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Biomass values per item, read from the config list: entries of the form
 * `item=value` or `#tag=value`.
 */
public final class Biomass {
    private static Map<Item, Integer> cache;

    private Biomass() {
    }

    /** Drop the parsed table so it is rebuilt on next use. */
    public static synchronized void invalidate() {
        cache = null;
    }

    /** Oxygen units one item of this stack is worth; 0 = not burnable. */
    public static int value(ItemStack stack) {
        // Returns 0 before the config is loaded, without building the table, because building it
        // reads the config list.
        if (stack.isEmpty() || !LBMConfig.SPEC.isLoaded()) return 0;
        return values().getOrDefault(stack.getItem(), 0);
    }

    private static synchronized Map<Item, Integer> values() {
        if (cache != null) return cache;
        Map<Item, Integer> map = new HashMap<>();
        // Explicit item entries override values set by tags.
        Map<Item, Integer> direct = new HashMap<>();
        for (String s : LBMConfig.OXYGEN_BIOMASS.get()) {
            // The limit of 2 splits only at the first '='. Entries without '=' or with a
            // non-integer value are skipped.
            String[] kv = s.split("=", 2);
            if (kv.length != 2) continue;
            final int v;
            try {
                v = Integer.parseInt(kv[1].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            String key = kv[0].trim();
            if (key.startsWith("#")) {
                var id = ResourceLocation.tryParse(key.substring(1));
                if (id == null) continue;
                // Among tag entries, a later entry overwrites an earlier one for items in several
                // tags; a tag with no items adds nothing.
                BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, id))
                        .forEach(h -> map.put(h.value(), v));
            } else {
                var id = ResourceLocation.tryParse(key);
                // Ids that are unparseable or not in the item registry are silently ignored.
                if (id != null && BuiltInRegistries.ITEM.containsKey(id))
                    direct.put(BuiltInRegistries.ITEM.get(id), v);
            }
        }
        map.putAll(direct);
        // Removing values of zero or less lets an explicit "item=0" cancel a value given by a tag,
        // because direct entries were merged first.
        map.values().removeIf(v -> v <= 0);
        // The cache is assigned only after the whole table is built, so a parse never publishes a
        // half-filled map.
        return cache = map;
    }
}
