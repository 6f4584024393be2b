// Stand-in for the server's data pack loading (host entry point): reads data/<ns>/... of every class-path root into tags, recipes and the reload listeners.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataLoader implements ResourceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataLoader.class);
    private static List<Path> roots;

    /** Every class-path root: a directory, or a jar opened as a file system (kept open). */
    public static synchronized List<Path> roots() {
        if (roots != null) return roots;
        List<Path> entries = new ArrayList<>();
        try {
            if (DataLoader.class.getClassLoader() instanceof URLClassLoader u) for (URL url : u.getURLs()) entries.add(Path.of(url.toURI()));
            else for (String s : System.getProperty("java.class.path").split(File.pathSeparator)) entries.add(Path.of(s));
            roots = new ArrayList<>();
            for (Path p : entries) {
                if (Files.isDirectory(p)) roots.add(p);
                else if (Files.isRegularFile(p) && p.toString().endsWith(".jar")) roots.add(FileSystems.newFileSystem(p).getPath("/"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the class path", e);
        }
        return roots;
    }

    /** Loads the server's data; returns a one-line summary. */
    public static String load(MinecraftServer server) {
        DataLoader data = new DataLoader();
        // Only these four registries get tags here, while the game loads a tag folder for every
        // registry that has one.
        String tags = "tags: block " + data.tags(BuiltInRegistries.BLOCK, "block") + ", item " + data.tags(BuiltInRegistries.ITEM, "item")
                + ", entity_type " + data.tags(BuiltInRegistries.ENTITY_TYPE, "entity_type")
                + ", damage_type " + data.tags(BuiltInRegistries.DAMAGE_TYPE, "damage_type");
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        data.listResources("recipe", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            ResourceLocation id = file.withPath(file.getPath().substring(7, file.getPath().length() - 5));
            try {
                JsonObject json = read(res).getAsJsonObject();
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
                if (serializer == null) throw new IllegalStateException("unknown recipe type " + json.get("type"));
                // A recipe file with NeoForge load conditions is parsed as it stands here, while
                // the loader first tests those conditions and drops a recipe whose conditions
                // fail.
                Recipe<?> recipe = serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
                recipes.add(new RecipeHolder<>(id, recipe));
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Skipped recipe {}: {}", id, e.getMessage());
            }
        });
        server.getRecipeManager().replaceRecipes(recipes);
        List<String> names = new ArrayList<>();
        for (PreparableReloadListener l : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners()) {
            l.reload(data, ProfilerFiller.INACTIVE);
            names.add(l.getClass().getSimpleName());
        }
        return tags + "; recipes " + recipes.size() + "; reload listeners " + names;
    }

    private static JsonElement read(ResourceManager.Resource res) throws IOException {
        try (Reader r = res.openAsReader()) {
            return JsonParser.parseReader(r);
        }
    }

    /** Every file under data/<ns>/<dir>/ of every root, in class-path order (the same id may come more than once). */
    private static List<Map.Entry<ResourceLocation, Path>> files(String dir) {
        List<Map.Entry<ResourceLocation, Path>> out = new ArrayList<>();
        for (Path root : roots()) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> spaces = Files.list(data)) {
                for (Path ns : spaces.sorted().toList()) {
                    if (!Files.isDirectory(ns.resolve(dir))) continue;
                    String name = ns.getFileName().toString().replace("/", "");
                    try (Stream<Path> walk = Files.walk(ns.resolve(dir))) {
                        for (Path f : walk.filter(Files::isRegularFile).sorted().toList())
                            out.add(Map.entry(ResourceLocation.fromNamespaceAndPath(name, ns.relativize(f).toString().replace('\\', '/')), f));
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Cannot list {} in {}: {}", dir, root, e.toString());
            }
        }
        return out;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        // When several roots hold the same id, the first root in class-path order wins here, while
        // the game takes the copy from the highest-priority pack.
        for (Map.Entry<ResourceLocation, Path> e : files(path))
            if (filter.test(e.getKey())) out.putIfAbsent(e.getKey(), () -> Files.newBufferedReader(e.getValue()));
        return out;
    }

    /** Reads data/<ns>/tags/<kind>/<name>.json of every root (merged, "replace" clears) and binds the tags; returns how many. */
    private <T> int tags(MappedRegistry<T> registry, String kind) {
        Map<ResourceLocation, List<JsonElement>> raw = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Path> e : files("tags/" + kind)) {
            String p = e.getKey().getPath();
            if (!p.endsWith(".json")) continue;
            ResourceLocation id = e.getKey().withPath(p.substring(kind.length() + 6, p.length() - 5));
            try {
                JsonObject json = read(() -> Files.newBufferedReader(e.getValue())).getAsJsonObject();
                List<JsonElement> values = raw.computeIfAbsent(id, k -> new ArrayList<>());
                if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                json.getAsJsonArray("values").forEach(values::add);
            } catch (IOException | RuntimeException ex) {
                LOGGER.warn("Skipped tag file {}: {}", e.getValue(), ex.getMessage());
            }
        }
        Map<ResourceLocation, List<Holder<T>>> done = new HashMap<>();
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) tags.put(TagKey.create(registry.key(), id), resolve(registry, id, raw, done, new HashSet<>()));
        registry.bindTags(tags);
        return tags.size();
    }

    private <T> List<Holder<T>> resolve(MappedRegistry<T> registry, ResourceLocation tag, Map<ResourceLocation, List<JsonElement>> raw,
                                        Map<ResourceLocation, List<Holder<T>>> done, Set<ResourceLocation> visiting) {
        if (done.containsKey(tag)) return done.get(tag);
        visiting.add(tag);
        Set<Holder<T>> out = new LinkedHashSet<>();
        for (JsonElement v : raw.get(tag)) {
            String entry = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
            boolean required = !v.isJsonObject() || !v.getAsJsonObject().has("required") || v.getAsJsonObject().get("required").getAsBoolean();
            ResourceLocation id = ResourceLocation.tryParse(entry.startsWith("#") ? entry.substring(1) : entry);
            // An unknown required entry or a cyclic tag reference is only logged and dropped here,
            // while the game fails the whole tag when a required reference is missing.
            if (entry.startsWith("#") && raw.containsKey(id) && !visiting.contains(id)) out.addAll(resolve(registry, id, raw, done, visiting));
            else if (!entry.startsWith("#") && id != null && registry.getHolder(id).isPresent()) out.add(registry.getHolder(id).get());
            else if (required) LOGGER.warn("Tag {}:{} names unknown {}, skipped", registry.key().location().getPath(), tag, entry);
        }
        visiting.remove(tag);
        done.put(tag, new ArrayList<>(out));
        return done.get(tag);
    }
}
