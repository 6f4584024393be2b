// Stand-in for net.minecraft.network.codec.StreamMemberEncoder (Minecraft): a value's own write method (value first, buffer second).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
