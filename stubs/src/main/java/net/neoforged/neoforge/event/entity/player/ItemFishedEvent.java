// Stand-in for net.neoforged.neoforge.event.entity.player.ItemFishedEvent (NeoForge): a player reels in a catch; cancelling gives nothing.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemFishedEvent extends PlayerEvent implements ICancellableEvent {
    public ItemFishedEvent(Player player, List<ItemStack> drops) {
        super(player);
    }
}
