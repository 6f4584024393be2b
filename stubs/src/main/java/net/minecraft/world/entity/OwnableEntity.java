// Stand-in for net.minecraft.world.entity.OwnableEntity (Minecraft): an entity that may belong to a player.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    @Nullable UUID getOwnerUUID();

    Level level();

    /** The owner while it is a player in the same level, else null. */
    @Nullable
    default LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        return id == null ? null : level().getPlayerByUUID(id);
    }
}
