// Stand-in for net.minecraft.world.entity.monster.Zombie (Minecraft): the zombie (undead by its entity type tags).
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        dropRandom(Items.ROTTEN_FLESH, 0, 2);
    }
}
