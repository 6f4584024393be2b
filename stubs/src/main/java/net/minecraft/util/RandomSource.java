// Stand-in for net.minecraft.util.RandomSource (Minecraft): a random number source over java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * In this stub create wraps java.util.Random; Minecraft returns its own LegacyRandomSource.
     */
    static RandomSource create() { return new Wrapped(new Random()); }

    int nextInt();
    int nextInt(int bound);
    long nextLong();
    float nextFloat();
    double nextDouble();

    record Wrapped(Random random) implements RandomSource {
        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
    }
}
