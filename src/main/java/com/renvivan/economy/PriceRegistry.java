/*
 * Loads price JSON from the lbm_prices data folders into three raw layers: direct item sell
 * prices, tag sell prices, and shop buy entries. On each reload, apply rebuilds these layers file
 * by file and then invalidates the resolved views. On first access, sell() and shopEntries()
 * rebuild those views and merge config overrides on top. invalidate and both builders are
 * synchronized, so a cache is never cleared while it is being built. A price of zero or less
 * removes an item from whichever view it appears in.
 */
package com.renvivan.economy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvivan.LBMConfig;
import com.renvivan.RenviVan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Data-driven price config. Files are applied in id order; later files override earlier ones.
 * Schema:
 * <pre>{@code
 * {
 *   "replace": false,
 *   "sell": { "minecraft:diamond": 63.0, "#forge:ores": 18.0 },
 *   "buy":  { "examplemod:legendary": {"price": 8000, "unlock": 40000, "count": 1} }
 * }
 * }</pre>
 * Use a leading "#" for item tags. "replace": true clears earlier files.
 */
public final class PriceRegistry extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Single shared instance, registered as a reload listener and used by every price lookup.
     */
    public static final PriceRegistry INSTANCE = new PriceRegistry();

    /**
     * The count is always at least 1 and the unlock defaults to 0 when omitted.
     */
    public record BuyEntry(Item item, double price, double unlock, int count) {}

    private final Map<Item, Double> sellDirect = new HashMap<>();
    /**
     * Insertion order is kept, so when tags overlap, the tag put (or re-priced) later overwrites
     * the shared items during resolution.
     */
    private final LinkedHashMap<TagKey<Item>, Double> sellTags = new LinkedHashMap<>();
    private final LinkedHashMap<Item, BuyEntry> buy = new LinkedHashMap<>();
    // Resolved views, built lazily and cached until invalidated.
    private Map<Item, Double> resolvedSell;
    /**
     * A null value in either field means the view must be rebuilt on its next use.
     */
    private List<BuyEntry> resolvedBuy;

    private PriceRegistry() { super(GSON, "lbm_prices"); }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        // The raw layers are cleared first, so entries from files that no longer exist do not
        // survive the reload.
        sellDirect.clear(); sellTags.clear(); buy.clear();

        // Sort by id so later files override earlier ones deterministically.
        List<ResourceLocation> ids = new ArrayList<>(files.keySet());
        // Ids are sorted by their string form, so "a:prices" is applied before "b:prices" and b's
        // values overwrite a's for the same key.
        ids.sort(Comparator.comparing(ResourceLocation::toString));
        for (ResourceLocation id : ids) {
            try {
                JsonObject obj = files.get(id).getAsJsonObject();
                // Replace wipes everything gathered from earlier files, but the current file's own
                // entries are still applied afterwards.
                if (obj.has("replace") && obj.get("replace").getAsBoolean()) {
                    sellDirect.clear(); sellTags.clear(); buy.clear();
                }
                if (obj.has("sell")) {
                    for (var e : obj.getAsJsonObject("sell").entrySet()) {
                        putSell(e.getKey(), e.getValue().getAsDouble());
                    }
                }
                if (obj.has("buy")) {
                    for (var e : obj.getAsJsonObject("buy").entrySet()) {
                        Item item = item(e.getKey());
                        // Keys that are not known, non-air items are skipped without logging.
                        if (item == null) continue;
                        JsonElement v = e.getValue();
                        // A bare number is shorthand for a price with unlock 0 and count 1.
                        if (v.isJsonPrimitive()) {
                            putBuy(item, v.getAsDouble(), 0, 1);
                        } else {
                            JsonObject o = v.getAsJsonObject();
                            // A missing or non-numeric price throws here. The file's remaining
                            // entries are skipped, but the entries already applied from it are
                            // kept.
                            putBuy(item, o.get("price").getAsDouble(),
                                    o.has("unlock") ? o.get("unlock").getAsDouble() : 0,
                                    o.has("count") ? o.get("count").getAsInt() : 1);
                        }
                    }
                }
            } catch (Exception ex) {
                // One bad file is logged and the loop moves on, so the other files still load.
                RenviVan.LOGGER.error("Bad price file {}: {}", id, ex.toString());
            }
        }
        // The resolved views must be dropped, because the raw layers they were built from have
        // changed.
        invalidate();
        RenviVan.LOGGER.info("Loaded {} sell prices, {} sell tags, {} shop entries",
                sellDirect.size(), sellTags.size(), buy.size());
    }

    private void putSell(String key, double price) {
        if (key.startsWith("#")) {
            ResourceLocation tag = ResourceLocation.tryParse(key.substring(1));
            // The tag's existence is not checked here. A tag with no items later resolves to
            // nothing through getTagOrEmpty. A re-priced tag moves to the end, so a later file's
            // price also beats overlapping tags that earlier files listed after it.
            if (tag != null) {
                TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tag);
                sellTags.remove(tagKey);
                sellTags.put(tagKey, price);
            }
        } else {
            Item item = item(key);
            if (item != null) sellDirect.put(item, price);
        }
    }

    private void putBuy(Item item, double price, double unlock, int count) {
        // A later file can therefore de-list an item that an earlier file priced.
        if (price <= 0) buy.remove(item);   // <=0 disables / de-lists the shop entry
        else buy.put(item, new BuyEntry(item, price, unlock, Math.max(1, count)));
    }

    private static Item item(String key) {
        ResourceLocation id = ResourceLocation.tryParse(key);
        // containsKey rejects unknown ids before get is called, and air is rejected as well, so
        // null is returned for anything unusable.
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return null;
        Item item = BuiltInRegistries.ITEM.get(id);
        return item == Items.AIR ? null : item;
    }

    /** Drop resolved caches (datapack reload or tag update); rebuilt on next use. */
    public synchronized void invalidate() { resolvedSell = null; resolvedBuy = null; }

    /** File prices merged with config sell overrides. */
    private synchronized Map<Item, Double> sell() {
        // Once built, the map stays cached until invalidate is called, including a map built
        // before the config was loaded.
        if (resolvedSell != null) return resolvedSell;
        // Snapshot the file layer; config overrides are parsed into their own maps.
        Map<Item, Double> direct = new HashMap<>(sellDirect);
        LinkedHashMap<TagKey<Item>, Double> tags = new LinkedHashMap<>(sellTags);
        Map<Item, Double> cfgDirect = new HashMap<>();
        LinkedHashMap<TagKey<Item>, Double> cfgTags = new LinkedHashMap<>();
        if (LBMConfig.SPEC.isLoaded()) {
            for (String s : LBMConfig.SELL_PRICE_OVERRIDES.get()) {
                // The limit of 2 splits only at the first "=", so "minecraft:diamond=63" becomes
                // the key "minecraft:diamond" and the value "63".
                String[] kv = s.split("=", 2);
                if (kv.length != 2) continue;
                try {
                    double price = Double.parseDouble(kv[1].trim());
                    String key = kv[0].trim();
                    if (key.startsWith("#")) {
                        ResourceLocation t = ResourceLocation.tryParse(key.substring(1));
                        if (t != null) cfgTags.put(TagKey.create(Registries.ITEM, t), price);
                    } else {
                        Item item = item(key);
                        if (item != null) cfgDirect.put(item, price);
                    }
                } catch (NumberFormatException ignored) {}
            }
        }
        // Resolve precedence into one flat map: file tags < file direct < config tags < config direct.
        Map<Item, Double> out = new HashMap<>();
        // Precedence is set by the order of the writes. Take a diamond priced 18 by a file tag and
        // 63 directly in a file: it resolves to 63. A config tag price of 20 would then overwrite
        // it with 20.
        tags.forEach((tag, p) -> BuiltInRegistries.ITEM.getTagOrEmpty(tag).forEach(h -> out.put(h.value(), p)));
        out.putAll(direct);
        cfgTags.forEach((tag, p) -> BuiltInRegistries.ITEM.getTagOrEmpty(tag).forEach(h -> out.put(h.value(), p)));
        out.putAll(cfgDirect);
        // Removal runs after all layers are merged, so a config price of 0 or less de-lists an
        // item even if a file prices it.
        out.values().removeIf(p -> p <= 0);
        resolvedSell = out;
        return out;
    }

    /** Base sell price for an item, 0 if not sellable. */
    public double baseSellPrice(Item item) { return sell().getOrDefault(item, 0.0); }

    /** Read-only view of all sellable items with their base prices. */
    public Map<Item, Double> allSellPrices() { return Collections.unmodifiableMap(sell()); }

    /** Shop entries (config overrides applied), sorted by unlock requirement then price. */
    public synchronized List<BuyEntry> shopEntries() {
        if (resolvedBuy != null) return resolvedBuy;
        // Config overrides are applied to a copy, so the raw buy layer from the files is never
        // modified.
        LinkedHashMap<Item, BuyEntry> map = new LinkedHashMap<>(buy);
        if (LBMConfig.SPEC.isLoaded()) {
            for (String s : LBMConfig.BUY_PRICE_OVERRIDES.get()) {
                String[] kv = s.split("=", 2);
                if (kv.length != 2) continue;
                Item item = item(kv[0].trim());
                if (item == null) continue;
                // The value has the form "price,unlock,count", such as "8000,40000,1". Unlock and
                // count are optional.
                String[] v = kv[1].split(",");
                try {
                    double price = Double.parseDouble(v[0].trim());
                    double unlock = v.length > 1 ? Double.parseDouble(v[1].trim()) : 0;
                    int count = v.length > 2 ? Integer.parseInt(v[2].trim()) : 1;
                    if (price <= 0) map.remove(item);
                    else map.put(item, new BuyEntry(item, price, unlock, Math.max(1, count)));
                } catch (NumberFormatException ignored) {}
            }
        }
        List<BuyEntry> list = new ArrayList<>(map.values());
        // Entries are ordered by unlock, then price. For example (unlock 0, price 50) comes before
        // (0, 100), which comes before (1000, 10).
        list.sort(Comparator.comparingDouble(BuyEntry::unlock).thenComparingDouble(BuyEntry::price));
        // The cached list is immutable, so callers cannot reorder or edit the shared result.
        resolvedBuy = List.copyOf(list);
        return resolvedBuy;
    }

    public Optional<BuyEntry> shopEntry(Item item) {
        // This is a linear scan of the cached list. Entries come from a map keyed by item, so at
        // most one entry can match.
        return shopEntries().stream().filter(e -> e.item() == item).findFirst();
    }
}
