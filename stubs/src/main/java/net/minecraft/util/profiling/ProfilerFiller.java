// Stand-in for net.minecraft.util.profiling.ProfilerFiller (Minecraft): named timing sections; the host runs without profiling.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    /** A profiler that records nothing, as when profiling is off. */
    ProfilerFiller INACTIVE = new ProfilerFiller() {};
}
