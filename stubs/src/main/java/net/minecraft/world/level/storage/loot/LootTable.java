// Stand-in for net.minecraft.world.level.storage.loot.LootTable (Minecraft): a loot table read from data/<ns>/loot_table/<path>.json on the class path, rolled into item stacks.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class LootTable {
    private static final Map<ResourceLocation, Optional<LootTable>> CACHE = new ConcurrentHashMap<>();
    private static final ResourceLocation SILK_TOUCH = ResourceLocation.withDefaultNamespace("silk_touch");
    private final List<JsonObject> pools = new ArrayList<>();

    private LootTable(JsonObject json) {
        if (json.has("pools")) json.getAsJsonArray("pools").forEach(p -> pools.add(p.getAsJsonObject()));
    }

    /** The table with this id, or null when no such file is on the class path. */
    public static LootTable byId(ResourceLocation id) {
        return CACHE.computeIfAbsent(id, k -> {
            String path = "data/" + k.getNamespace() + "/loot_table/" + k.getPath() + ".json";
            try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return Optional.empty();
                return Optional.of(new LootTable(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Couldn't read loot table " + path, e);
            }
        }).orElse(null);
    }

    /** The tool a block was broken with, empty when none was given. */
    public static ItemStack tool(LootParams.Builder params) {
        ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
        return tool == null ? ItemStack.EMPTY : tool;
    }

    public static boolean hasSilkTouch(LootParams.Builder params) {
        return tool(params).getEnchantments().keySet().stream().anyMatch(h -> h.is(SILK_TOUCH));
    }

    public List<ItemStack> getRandomItems(LootParams.Builder params) {
        List<ItemStack> out = new ArrayList<>();
        RandomSource random = params.getLevel().random;
        for (JsonObject pool : pools) {
            if (!conditions(pool, params)) continue;
            int rolls = number(pool.get("rolls"), random);
            for (int r = 0; r < rolls; r++) {
                List<JsonObject> live = new ArrayList<>();
                int total = 0;
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    JsonObject entry = pick(e.getAsJsonObject(), params);
                    if (entry != null) {
                        live.add(entry);
                        total += weight(entry);
                    }
                }
                if (total == 0) continue;
                int w = random.nextInt(total);
                for (JsonObject entry : live) {
                    if ((w -= weight(entry)) < 0) {
                        emit(entry, params, random, out);
                        break;
                    }
                }
            }
        }
        return out;
    }

    private static int weight(JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsInt() : 1; }

    /** The entry itself when its conditions hold; for alternatives, the first child that holds. */
    private JsonObject pick(JsonObject entry, LootParams.Builder params) {
        if (!conditions(entry, params)) return null;
        if (type(entry).equals("alternatives")) {
            for (JsonElement c : entry.getAsJsonArray("children")) {
                JsonObject p = pick(c.getAsJsonObject(), params);
                if (p != null) return p;
            }
            return null;
        }
        return entry;
    }

    private void emit(JsonObject entry, LootParams.Builder params, RandomSource random, List<ItemStack> out) {
        // Only item entries drop anything here, and tag, loot_table and empty entries give
        // nothing; group and sequence entries reach this point whole and also give nothing, while
        // Minecraft expands their children.
        if (!type(entry).equals("item")) return;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
        int count = 1;
        if (entry.has("functions"))
            for (JsonElement f : entry.getAsJsonArray("functions")) {
                JsonObject fn = f.getAsJsonObject();
                // Only set_count is applied, and other functions such as explosion_decay or
                // apply_bonus are skipped, while Minecraft runs every function of the entry.
                if (!type(fn, "function").equals("set_count") || !conditions(fn, params)) continue;
                int n = number(fn.get("count"), random);
                count = fn.has("add") && fn.get("add").getAsBoolean() ? count + n : n;
            }
        ItemStack stack = new ItemStack(item, 1);
        if (!stack.isEmpty() && count > 0) {
            // A count above the item's stack size stays in one stack here, while Minecraft splits
            // such stacks.
            stack.setCount(count);
            out.add(stack);
        }
    }

    private boolean conditions(JsonObject o, LootParams.Builder params) {
        if (!o.has("conditions")) return true;
        for (JsonElement c : o.getAsJsonArray("conditions")) if (!test(c.getAsJsonObject(), params)) return false;
        return true;
    }

    /** The conditions known here; any other condition counts as not met. */
    private boolean test(JsonObject c, LootParams.Builder params) {
        RandomSource random = params.getLevel().random;
        Float radius = params.getOptionalParameter(LootContextParams.EXPLOSION_RADIUS);
        return switch (type(c, "condition")) {
            case "survives_explosion" -> radius == null || random.nextFloat() <= 1f / radius;
            case "random_chance" -> random.nextFloat() < c.get("chance").getAsFloat();
            case "inverted" -> !test(c.getAsJsonObject("term"), params);
            case "match_tool" -> {
                ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
                JsonObject pred = c.getAsJsonObject("predicate");
                // Only the predicate's items list is read. A predicate without items fails here,
                // while Minecraft then matches any tool, and Minecraft also checks the predicate's
                // other fields.
                if (tool == null || pred == null || !pred.has("items")) yield false;
                JsonElement items = pred.get("items");
                for (JsonElement i : items.isJsonArray() ? items.getAsJsonArray() : List.of(items))
                    if (tool.is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(i.getAsString())))) yield true;
                yield false;
            }
            // Conditions such as block_state_property or table_bonus give false here, so entries
            // that need them never drop, while Minecraft evaluates them.
            default -> false;
        };
    }

    private static String type(JsonObject o) { return type(o, "type"); }

    private static String type(JsonObject o, String key) {
        String t = o.has(key) ? o.get(key).getAsString() : "";
        return t.startsWith("minecraft:") ? t.substring(10) : t;
    }

    /** A number provider: a plain number, constant, uniform or binomial. */
    private static int number(JsonElement e, RandomSource random) {
        if (e == null) return 1;
        if (e.isJsonPrimitive()) return (int) Math.floor(e.getAsFloat());
        JsonObject o = e.getAsJsonObject();
        return switch (type(o)) {
            case "constant" -> (int) Math.floor(o.get("value").getAsFloat());
            case "binomial" -> {
                int n = number(o.get("n"), random), k = 0;
                float p = o.get("p").getAsFloat();
                for (int i = 0; i < n; i++) if (random.nextFloat() < p) k++;
                yield k;
            }
            default -> {
                int min = number(o.get("min"), random), max = number(o.get("max"), random);
                yield max <= min ? min : min + random.nextInt(max - min + 1);
            }
        };
    }
}
