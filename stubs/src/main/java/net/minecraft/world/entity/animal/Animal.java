// Stand-in for net.minecraft.world.entity.animal.Animal (Minecraft): an ageable mob that is fed to fall in love and breed.
package net.minecraft.world.entity.animal;

import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class Animal extends AgeableMob {
    private int inLove, breedTime;
    @Nullable private UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public abstract boolean isFood(ItemStack stack);

    public boolean canFallInLove() { return inLove <= 0; }
    public boolean isInLove() { return inLove > 0; }
    public void resetLove() { inLove = 0; }

    public void setInLove(@Nullable Player player) {
        inLove = 600;
        if (player != null) loveCause = player.getUUID();
    }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    @Override
    protected int getExperienceReward() { return 1 + random.nextInt(3); }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Unlike Minecraft, food given to a baby does not speed its growth; it falls through to
        // PASS.
        if (isFood(stack) && getAge() == 0 && canFallInLove()) {
            if (!level().isClientSide) {
                if (!player.isCreative()) stack.shrink(1);
                setInLove(player);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }

    /** Counts down love; a partner in love within 8 blocks for 60 ticks gives a baby (no walking to it). */
    @Override
    protected void aiStep() {
        super.aiStep();
        if (getAge() != 0) inLove = 0;
        if (inLove <= 0 || !(level() instanceof ServerLevel level)) return;
        inLove--;
        List<? extends Animal> mates = level.getEntitiesOfClass(getClass(), getBoundingBox().inflate(8.0), this::canMate);
        // Takes the first mate found, where Minecraft's breed goal picks the nearest.
        if (mates.isEmpty()) breedTime = 0;
        else if (++breedTime >= 60) spawnChildFromBreeding(level, mates.get(0));
    }

    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob baby = getBreedOffspring(level, partner);
        if (baby == null) return;
        baby.setBaby(true);
        baby.moveTo(getX(), getY(), getZ(), 0, 0);
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
        breedTime = 0;
        level.addFreshEntity(baby);
        // Minecraft awards this only when the doMobLoot game rule is on; here it always is.
        ExperienceOrb.award(level, position(), random.nextInt(7) + 1);
    }
}
