// Stand-in for net.minecraft.world.entity.monster.Spider (Minecraft): the spider (an arthropod by its entity type tags).
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Spider extends Monster {
    public Spider(EntityType<? extends Spider> type, Level level) {
        super(type, level);
        setBaseMaxHealth(16.0);
    }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        dropRandom(Items.STRING, 0, 2);
    }
}
