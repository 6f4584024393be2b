// Stand-in for net.minecraft.world.entity.AgeableMob (Minecraft): a mob that is born a baby and grows up.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class AgeableMob extends PathfinderMob {
    /** Below 0: a baby growing up; above 0: an adult's breeding cooldown. */
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    @Override public boolean isBaby() { return age < 0; }
    public void setBaby(boolean baby) { age = baby ? -24000 : 0; }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("Age", age); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); age = tag.getInt("Age"); }

    /**
     * Abstract in the game; here it returns a fresh entity of this mob's own type and ignores the
     * partner.
     */
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return getType().create(level) instanceof AgeableMob child ? child : null;
    }

    @Override
    protected void aiStep() {
        super.aiStep();
        if (isAlive() && age != 0) age += age < 0 ? 1 : -1;
    }
}
