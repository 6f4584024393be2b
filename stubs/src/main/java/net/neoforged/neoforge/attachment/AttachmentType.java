// Stand-in for net.neoforged.neoforge.attachment.AttachmentType (NeoForge): a kind of data attached to entities or chunks: its default value and optional serializer.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;
import org.jetbrains.annotations.Nullable;

public final class AttachmentType<T> {
    final Supplier<T> defaultValueSupplier;
    /** Writes a value to a tag, or null when it should not be saved; null when the type is not saved at all. */
    @Nullable final BiFunction<T, HolderLookup.Provider, Tag> writer;
    @Nullable final BiFunction<Tag, HolderLookup.Provider, T> reader;

    private AttachmentType(Builder<T> b) {
        this.defaultValueSupplier = b.defaultValueSupplier;
        this.writer = b.writer;
        this.reader = b.reader;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) { return new Builder<>(defaultValueSupplier); }

    /** A type whose values save and load themselves. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <S extends INBTSerializable<?>> Builder<S> serializable(Supplier<S> defaultValueSupplier) {
        Builder<S> b = new Builder<>(defaultValueSupplier);
        b.writer = (v, p) -> v.serializeNBT(p);
        b.reader = (tag, p) -> {
            S v = defaultValueSupplier.get();
            ((INBTSerializable) v).deserializeNBT(p, tag);
            return v;
        };
        return b;
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValueSupplier;
        private BiFunction<T, HolderLookup.Provider, Tag> writer;
        private BiFunction<Tag, HolderLookup.Provider, T> reader;

        private Builder(Supplier<T> defaultValueSupplier) { this.defaultValueSupplier = defaultValueSupplier; }

        /** Saves through the codec, skipping values the predicate rejects. */
        public Builder<T> serialize(Codec<T> codec, Predicate<? super T> shouldSerialize) {
            writer = (v, p) -> shouldSerialize.test(v) ? codec.encodeStart(NbtOps.INSTANCE, v).result().orElse(null) : null;
            reader = (tag, p) -> codec.parse(NbtOps.INSTANCE, tag).result().orElse(null);
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
