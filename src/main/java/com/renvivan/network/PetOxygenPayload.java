/*
 * Sends the pets' oxygen state to the client as a list of per-pet entries. Each entry has a
 * display name, a mask flag, two counters named tank and spare, and an in-air flag. handle
 * replaces the whole of ClientState.pets with the received list.
 */
package com.renvivan.network;

import com.renvivan.RenviVan;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: oxygen state of the player's pets. */
public record PetOxygenPayload(List<Pet> pets) implements CustomPacketPayload {

    /**
     * tank and spare travel as varints, which take few bytes for small non-negative values but
     * five bytes for negative ones.
     */
    public record Pet(Component name, boolean mask, int tank, int spare, boolean inAir) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Pet> STREAM_CODEC = StreamCodec.composite(
                ComponentSerialization.STREAM_CODEC, Pet::name,
                ByteBufCodecs.BOOL, Pet::mask,
                ByteBufCodecs.VAR_INT, Pet::tank,
                ByteBufCodecs.VAR_INT, Pet::spare,
                ByteBufCodecs.BOOL, Pet::inAir,
                Pet::new);
    }

    public static final Type<PetOxygenPayload> TYPE = new Type<>(RenviVan.id("pet_oxygen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PetOxygenPayload> STREAM_CODEC = StreamCodec.composite(
            Pet.STREAM_CODEC.apply(ByteBufCodecs.list(8)), PetOxygenPayload::pets,
            PetOxygenPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PetOxygenPayload p, IPayloadContext ctx) {
        ClientState.pets = p.pets;
    }
}
