// Stand-in for net.minecraft.core.MappedRegistry (Minecraft): the one registry implementation, in registration order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    /** With a default id, get() of an unknown id returns that entry (as blocks and items give air). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Nothing ever freezes this registry, so register works at any time, while Minecraft's
     * registries throw once they have been frozen.
     */
    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> id, T value) {
        if (byLocation.containsKey(id.location())) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> ref = new Holder.Reference<>(id, value);
        byLocation.put(id.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public @Nullable T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        if (ref == null && defaultId != null) ref = byLocation.get(defaultId);
        return ref == null ? null : ref.value();
    }

    @Override
    public @Nullable ResourceLocation getKey(T value) {
        // A value that was never registered gives null even when a default id is set, unlike
        // Minecraft's defaulted registries, which give the default id.
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byLocation.get(id)); }

    @Override public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byLocation.values()).stream(); }
    @Override public int size() { return byLocation.size(); }

    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return tags.getOrDefault(tag, List.of()); }

    /** Replaces every tag of this registry with the given contents; each entry learns its tags. */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        tags.clear();
        Map<Holder.Reference<T>, List<TagKey<T>>> perEntry = new IdentityHashMap<>();
        byLocation.values().forEach(r -> perEntry.put(r, new ArrayList<>()));
        newTags.forEach((tag, holders) -> {
            tags.put(tag, List.copyOf(holders));
            for (Holder<T> h : holders) {
                Holder.Reference<T> ref = byValue.get(h.value());
                if (ref != null) perEntry.get(ref).add(tag);
            }
        });
        perEntry.forEach(Holder.Reference::bindTags);
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
