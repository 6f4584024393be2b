// Stand-in for net.minecraft.server.packs.resources.ResourceManager (Minecraft): the data files of every pack, by id.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Files under data/<ns>/<path>/ whose id (ns:path/...) passes the filter. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** One data file; opened on demand. */
    interface Resource {
        BufferedReader openAsReader() throws IOException;
    }
}
