// Stand-in for net.minecraft.world.entity.ExperienceOrb (Minecraft): experience dropped in the world; falls and expires.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value, age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() { return value; }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("Value", value); tag.putInt("Age", age); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { value = tag.getInt("Value"); age = tag.getInt("Age"); }

    /**
     * One orb holds the whole amount; the game splits it into several.
     */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        if (amount > 0) level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, amount));
    }

    /**
     * These never seek players or merge, unlike the game's orbs.
     */
    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().add(0, -0.03, 0));
        move(getDeltaMovement());
        double f = onGround() ? 0.6 * 0.98 : 0.98;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * f, v.y * 0.98, v.z * f);
        if (++age >= 6000) discard();
    }
}
