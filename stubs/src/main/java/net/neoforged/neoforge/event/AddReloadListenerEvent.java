// Stand-in for net.neoforged.neoforge.event.AddReloadListenerEvent (NeoForge): collects data reload listeners before server data loads.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void addListener(PreparableReloadListener listener) { listeners.add(listener); }

    /** The listeners added, in order (read by the host's data loader). */
    public List<PreparableReloadListener> getListeners() { return listeners; }
}
