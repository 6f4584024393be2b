// Stand-in for net.neoforged.neoforge.attachment.AttachmentHolder (NeoForge): the data attachments of one entity or chunk, created on first access and saved by registry id.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jetbrains.annotations.Nullable;

public class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    public final boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    public final boolean hasData(Supplier<? extends AttachmentType<?>> type) { return hasData(type.get()); }

    /** The value, created from the type's default (and kept) when missing. */
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.defaultValueSupplier.get());
    }

    public final <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    /** The saved attachments keyed by type id, or null when there is nothing to save. */
    @SuppressWarnings("unchecked")
    @Nullable
    public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            if (type.writer == null) return;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            Tag t = ((AttachmentType<Object>) type).writer.apply(value, provider);
            if (id != null && t != null) tag.put(id.toString(), t);
        });
        return tag.isEmpty() ? null : tag;
    }

    public final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type == null || type.reader == null) continue;
            Object value = type.reader.apply(tag.get(key), provider);
            if (value != null) attachments.put(type, value);
        }
    }
}
