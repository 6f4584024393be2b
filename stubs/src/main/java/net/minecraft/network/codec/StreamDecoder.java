// Stand-in for net.minecraft.network.codec.StreamDecoder (Minecraft): reads a value from a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
