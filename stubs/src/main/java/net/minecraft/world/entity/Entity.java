// Stand-in for net.minecraft.world.entity.Entity (Minecraft): a thing in a level with position, motion, box, ticking and data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import org.jetbrains.annotations.Nullable;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    protected final RandomSource random = RandomSource.create();
    protected boolean onGround;
    public boolean noPhysics;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    @Nullable private RemovalReason removalReason;
    private boolean shiftKeyDown;
    @Nullable private Component customName;
    @Nullable private CompoundTag persistentData;
    @Nullable private Collection<ItemEntity> captureDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public DamageSources damageSources() { return level.damageSources(); }

    // ---- position and box ----
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public float getYRot() { return yRot; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        double w = type.getWidth() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public AABB getBoundingBox() { return bb; }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return type.getEyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }

    /** The unit vector this entity looks along. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(-yRot), pitch = Math.toRadians(-xRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }

    /** Moves by d, stopped by the collision shapes of blocks (Y first, then X, then Z), then touches the blocks inside. */
    public void move(Vec3 d) {
        if (noPhysics) {
            setPos(position.add(d));
            return;
        }
        AABB box = bb;
        List<AABB> boxes = collisionBoxes(box.expandTowards(d));
        double dy = clip(boxes, box, Direction.Axis.Y, d.y);
        box = box.move(0, dy, 0);
        // X always goes before Z here, where the game takes Z first when its step is larger; nor
        // is there any step-up onto low ledges.
        double dx = clip(boxes, box, Direction.Axis.X, d.x);
        box = box.move(dx, 0, 0);
        double dz = clip(boxes, box, Direction.Axis.Z, d.z);
        onGround = d.y < 0 && dy != d.y;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        // landing hands the fall to the block below (farmland tramples) and to the entity's own fall damage
        if (onGround) {
            if (fallDistance > 0) {
                BlockPos on = BlockPos.containing(getX(), getY() - 0.2, getZ());
                BlockState s = level.getBlockState(on);
                s.getBlock().fallOn(level, s, on, this, fallDistance);
                // The game leaves fall damage to the block's fallOn, so blocks such as hay bales
                // can scale it; here causeFallDamage is called directly after fallOn with
                // multiplier 1.
                causeFallDamage(fallDistance, 1.0f, damageSources().fall());
            }
            fallDistance = 0;
        } else if (dy < 0) fallDistance -= (float) dy;
        Vec3 v = deltaMovement;
        setDeltaMovement(dx != d.x ? 0 : v.x, dy != d.y ? 0 : v.y, dz != d.z ? 0 : v.z);
        checkInsideBlocks();
    }

    private List<AABB> collisionBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY - 1, area.minZ),
                BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
            BlockState s = level.getBlockState(p);
            if (s.isAir()) continue;
            for (AABB b : s.getCollisionShape(level, p).toAabbs()) out.add(b.move(p));
        }
        return out;
    }

    private static double clip(List<AABB> boxes, AABB box, Direction.Axis axis, double d) {
        next:
        for (AABB b : boxes) {
            if (d == 0) break;
            for (Direction.Axis o : Direction.Axis.values())
                if (o != axis && (b.max(o) <= box.min(o) + 1e-7 || b.min(o) >= box.max(o) - 1e-7)) continue next;
            if (d > 0 && b.min(axis) >= box.max(axis) - 1e-7) d = Math.min(d, b.min(axis) - box.max(axis));
            else if (d < 0 && b.max(axis) <= box.min(axis) + 1e-7) d = Math.max(d, b.max(axis) - box.min(axis));
        }
        return d;
    }

    /** Lets every block the box is in act on this entity (conveyors, cobwebs...). */
    protected void checkInsideBlocks() {
        AABB box = bb.deflate(1.0E-5);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockPos at = p.immutable();
            level.getBlockState(at).entityInside(level, at, this);
            if (isRemoved()) return;
        }
    }

    /**
     * Any water in a block the box touches counts here, whatever its level; the game keeps a flag,
     * updated each tick, that compares the box with the water's surface height.
     */
    public boolean isInWater() {
        AABB box = bb.deflate(0.001);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            if (isWater(p)) return true;
        return false;
    }

    /** Whether the eyes are in water. */
    public boolean isUnderWater() { return isWater(BlockPos.containing(getEyePosition())); }

    /**
     * Used for both water checks, this looks only at whether the block holds water; the game's
     * under-water test also requires the eyes to be below the water's surface.
     */
    private boolean isWater(BlockPos p) {
        return level.getFluidState(p).is(net.minecraft.tags.FluidTags.WATER);
    }

    // ---- ticking ----
    public void tick() { baseTick(); }

    /**
     * Here baseTick only counts ticks; the game's also handles fire, fluid contact and falling out
     * of the world.
     */
    public void baseTick() { tickCount++; }

    // ---- life ----
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }

    /**
     * Only a removed entity is immune here; the game also checks the Invulnerable flag, fire
     * immunity and fall-immune types.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved(); }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- flags and names ----
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSpectator() { return false; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(@Nullable Component name) { customName = name; }
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public Component getDisplayName() { return getName(); }

    /** The per-entity scratch tag, kept with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- saving ----
    /** The entity's state, without its type id. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        tag.put("Rotation", doubles(yRot, xRot));
        tag.putDouble("FallDistance", fallDistance);
        tag.putUUID("UUID", uuid);
        // The name is saved as plain text, so any styling is lost on reload; the game stores the
        // whole component as JSON.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag attachments = serializeAttachments(level.registryAccess());
        if (attachments != null) tag.put("neoforge:attachments", attachments);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE), motion = tag.getList("Motion", Tag.TAG_DOUBLE), rot = tag.getList("Rotation", Tag.TAG_DOUBLE);
        moveTo(num(pos, 0), num(pos, 1), num(pos, 2), (float) num(rot, 0), (float) num(rot, 1));
        // Motion is restored as saved, where the game zeroes any component larger than 10 in size.
        setDeltaMovement(num(motion, 0), num(motion, 1), num(motion, 2));
        fallDistance = (float) tag.getDouble("FallDistance");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        if (tag.contains("neoforge:attachments")) deserializeAttachments(level.registryAccess(), tag.getCompound("neoforge:attachments"));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) { }

    protected void readAdditionalSaveData(CompoundTag tag) { }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    private static double num(ListTag list, int i) { return i < list.size() && list.get(i) instanceof NumericTag n ? n.getAsDouble() : 0; }

    // ---- drops ----
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0f); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (captureDrops != null) captureDrops.add(item);
        else level.addFreshEntity(item);
        return item;
    }

    /** Starts (non-null) or ends (null) collecting spawned drops instead of adding them; returns the previous list. */
    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> value) {
        Collection<ItemEntity> old = captureDrops;
        captureDrops = value;
        return old;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
