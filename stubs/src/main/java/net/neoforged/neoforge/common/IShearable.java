// Stand-in for net.neoforged.neoforge.common.IShearable (NeoForge): things shears work on, returning their drops to the shearer.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Shearable;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface IShearable {
    default boolean isShearable(@Nullable Player player, ItemStack item, Level level, BlockPos pos) {
        return !(this instanceof Shearable s) || s.readyForShearing();
    }

    /** Shears and hands back the drops instead of spawning them. */
    default List<ItemStack> onSheared(@Nullable Player player, ItemStack item, Level level, BlockPos pos) {
        if (!(this instanceof Entity entity) || !(this instanceof Shearable shearable)) return List.of();
        List<ItemEntity> drops = new ArrayList<>();
        Collection<ItemEntity> previous = entity.captureDrops(drops);
        shearable.shear(player == null ? SoundSource.BLOCKS : SoundSource.PLAYERS);
        entity.captureDrops(previous);
        return drops.stream().map(ItemEntity::getItem).toList();
    }
}
