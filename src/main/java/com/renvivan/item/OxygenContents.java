/*
 * Holds a tank's stored oxygen and its capacity as one immutable value, with a codec for saving
 * and a stream codec that writes both as var-ints for network sync; fraction() turns the pair into
 * the fill level the gauge shows.
 */
package com.renvivan.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record OxygenContents(int amount, int capacity) {
    public static final int DEFAULT_CAPACITY = 1200;

    public static final Codec<OxygenContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("amount").forGetter(OxygenContents::amount),
            Codec.INT.fieldOf("capacity").forGetter(OxygenContents::capacity)
    ).apply(i, OxygenContents::new));

    public static final StreamCodec<ByteBuf, OxygenContents> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OxygenContents::amount,
            ByteBufCodecs.VAR_INT, OxygenContents::capacity,
            OxygenContents::new
    );

    /**
     * Guards against zero or negative capacity and clamps to 1, e.g. 600 of 1200 gives 0.5 while
     * 1500 of 1200 gives 1.
     */
    public float fraction() {
        return capacity <= 0 ? 0f : Math.min(1f, (float) amount / capacity);
    }
}
