// Stand-in for net.minecraft.world.entity.animal.Wolf (Minecraft): the wolf, tamed into a pet.
package net.minecraft.world.entity.animal;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
        setBaseMaxHealth(8.0);
    }

    @Override public boolean isFood(ItemStack stack) { return stack.is(ItemTags.WOLF_FOOD); }

    /** A tame wolf has 40 health, a wild one 8. */
    @Override
    protected void applyTamingSideEffects() {
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(isTame() ? 40.0 : 8.0);
        setHealth(getMaxHealth());
    }
}
