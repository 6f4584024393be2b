// Stand-in for net.neoforged.api.distmarker.Dist (NeoForge): the physical side a mod entry runs on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
