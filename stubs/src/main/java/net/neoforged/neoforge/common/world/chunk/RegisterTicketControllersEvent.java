// Stand-in for net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent (NeoForge): mod-bus event where ticket controllers are registered.
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;

public class RegisterTicketControllersEvent extends Event {
    public void register(TicketController controller) {
        if (TicketController.REGISTERED.putIfAbsent(controller.id(), controller) != null)
            throw new IllegalStateException("Duplicate ticket controller " + controller.id());
    }
}
