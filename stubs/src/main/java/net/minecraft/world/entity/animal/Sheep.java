// Stand-in for net.minecraft.world.entity.animal.Sheep (Minecraft): the (white) sheep, shorn with shears.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Shearable;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.IShearable;

/**
 * Unlike Minecraft's sheep, it never eats grass, so shorn wool does not grow back.
 */
public class Sheep extends Animal implements Shearable, IShearable {
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
        setBaseMaxHealth(8.0);
    }

    public boolean isSheared() { return sheared; }
    public void setSheared(boolean sheared) { this.sheared = sheared; }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("Sheared", sheared); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); sheared = tag.getBoolean("Sheared"); }

    @Override public boolean isFood(ItemStack stack) { return stack.is(ItemTags.SHEEP_FOOD); }

    @Override
    public boolean readyForShearing() { return isAlive() && !isSheared() && !isBaby(); }

    /** Drops 1 to 3 wool, flung a little, and leaves the sheep shorn. */
    @Override
    public void shear(SoundSource source) {
        // The source argument is ignored; Minecraft plays the shear sound through it.
        setSheared(true);
        int n = 1 + random.nextInt(3);
        for (int i = 0; i < n; i++) {
            ItemEntity wool = spawnAtLocation(new ItemStack(Items.WHITE_WOOL), 1f);
            if (wool != null) wool.setDeltaMovement(wool.getDeltaMovement().add((random.nextFloat() - random.nextFloat()) * 0.1,
                    random.nextFloat() * 0.05, (random.nextFloat() - random.nextFloat()) * 0.1));
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.getItem() instanceof ShearsItem) {
            if (!level().isClientSide && readyForShearing()) {
                shear(SoundSource.PLAYERS);
                stack.hurtAndBreak(1, player, getSlotForHand(hand));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.CONSUME;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        dropRandom(Items.MUTTON, 1, 2);
        if (!isSheared()) dropRandom(Items.WHITE_WOOL, 1, 1);
    }
}
