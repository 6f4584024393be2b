// Stand-in for net.minecraft.world.entity.item.ItemEntity (Minecraft): a stack lying in the world; falls, slides and rests on block shapes.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age, pickupDelay;
    @Nullable private Entity owner;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    /** Spawned with a small random toss. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        if (!item.isEmpty()) tag.put("Item", item.save(level().registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        pickupDelay = tag.getInt("PickupDelay");
        item = ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item"));
    }

    /** Who dropped it (a player's thrown items), or null. */
    @Nullable public Entity getOwner() { return owner; }
    public void setThrower(@Nullable Entity thrower) { owner = thrower; }

    /** A player touching it takes what fits once the pickup delay is over. */
    public void playerTouch(Player player) {
        // Unlike Minecraft, pickup is not limited to an item's target player, and no pickup stat
        // or animation follows.
        if (pickupDelay > 0 || isRemoved()) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        Vec3 v = getDeltaMovement();
        if (isInWater()) setDeltaMovement(v.x * 0.99, v.y + (v.y < 0.06 ? 5.0E-4 : 0), v.z * 0.99);
        else setDeltaMovement(v.add(0, -0.04, 0));
        // resting items only move again every fourth tick, as in the game
        if (!onGround() || getDeltaMovement().horizontalDistanceSqr() > 1.0E-5 || (tickCount + getId()) % 4 == 0) {
            move(getDeltaMovement());
            // Ground friction is fixed at 0.6, where Minecraft uses the block below's, so items
            // slide no further on ice.
            double f = onGround() ? 0.6 * 0.98 : 0.98;
            v = getDeltaMovement();
            setDeltaMovement(v.x * f, v.y * 0.98, v.z * f);
            if (onGround() && getDeltaMovement().y < 0) setDeltaMovement(getDeltaMovement().multiply(1, -0.5, 1));
        }
        // Minecraft keeps items whose age is -32768 forever; here every item is removed after
        // LIFETIME ticks.
        if (++age >= LIFETIME) discard();
    }
}
