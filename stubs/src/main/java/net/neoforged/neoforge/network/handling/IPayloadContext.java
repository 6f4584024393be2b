// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext (NeoForge): what a payload handler knows about where the payload arrived.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving client's player, or on the server the sender. */
    Player player();
}
