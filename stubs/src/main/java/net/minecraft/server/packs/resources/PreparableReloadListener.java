// Stand-in for net.minecraft.server.packs.resources.PreparableReloadListener (Minecraft): something rebuilt from data files on load and /reload.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** Reads what it needs from the manager and applies it (the host runs listeners one after another). */
    void reload(ResourceManager manager, ProfilerFiller profiler);
}
