/*
 * Registers the entity and level data attachments the mod uses: a set of placed blocks and each
 * pet's gear inventory.
 */
package com.renvivan.registry;

import com.renvivan.oxygen.PetGear;
import com.renvivan.rules.PlacedBlocks;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> REGISTER =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "renvivan");

    /** Tracks placed blocks; only saved when non-empty. */
    public static final Supplier<AttachmentType<PlacedBlocks>> PLACED_BLOCKS = REGISTER.register("placed_blocks",
            () -> AttachmentType.builder(PlacedBlocks::new)
                    .serialize(PlacedBlocks.CODEC, p -> !p.isEmpty())
                    .build());

    /** A pet's worn gear: mask, oxygen tank, spare cylinder. Lives on the entity. */
    public static final Supplier<AttachmentType<ItemStackHandler>> PET_GEAR = REGISTER.register("pet_gear",
            () -> AttachmentType.serializable(() -> new ItemStackHandler(PetGear.SLOTS)).build());

    private ModAttachments() {}
}
