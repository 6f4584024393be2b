// Stand-in for net.minecraft.core.Holder (Minecraft): a value, optionally with its registry key and tags.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(ResourceLocation id) { return unwrapKey().map(k -> k.location().equals(id)).orElse(false); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(k -> k == key).orElse(false); }

    default boolean is(TagKey<T> tag) { return tags().anyMatch(tag::equals); }

    /** Same entry: registry values are unique, so the values are compared by identity. */
    default boolean is(Holder<T> other) { return value() == other.value(); }

    /** The tags bound to this entry in its registry (looked up by key for holders that are not references). */
    @SuppressWarnings("unchecked")
    default Stream<TagKey<T>> tags() {
        return unwrapKey().flatMap(k -> {
            Registry<T> reg = (Registry<T>) BuiltInRegistries.REGISTRY.get(k.registry());
            return reg == null ? Optional.empty() : reg.getHolder(k);
        }).map(Reference::tags).orElse(Stream.empty());
    }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        /**
         * Tags start empty, so is(TagKey) gives false before bindTags runs; in Minecraft a
         * reference whose tags were never bound throws instead.
         */
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }

        public void bindTags(Collection<TagKey<T>> newTags) {
            tags.clear();
            tags.addAll(newTags);
        }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
