// Stand-in for net.neoforged.neoforge.event.TagsUpdatedEvent (NeoForge): posted after tags have been (re)bound.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
}
