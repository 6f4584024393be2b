// Stand-in for net.minecraft.world.entity.LivingEntity (Minecraft): an entity with health, air, damage, death, drops and equipment.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private int airSupply = 300;
    public int hurtTime, deathTime;
    protected boolean dead;
    protected float lastHurt;
    @Nullable private DamageSource lastDamageSource;
    private long lastDamageStamp;
    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    /** Sets a mob kind's own maximum health and starts it at full health. */
    protected void setBaseMaxHealth(double max) {
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(max);
        health = getMaxHealth();
    }

    /**
     * Creates any missing attribute on demand, so this never returns null; the game gives null for
     * attributes the mob's kind does not have.
     */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    // ---- health and air ----
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }
    public boolean canBreatheUnderwater() { return false; }
    public boolean isBaby() { return false; }

    /** The last damage taken, forgotten 40 ticks after it. */
    @Nullable
    public DamageSource getLastDamageSource() {
        if (level().getGameTime() - lastDamageStamp > 40L) lastDamageSource = null;
        return lastDamageSource;
    }

    // ---- saving ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only health, air and death time are saved here; the game also stores hurt time,
        // absorption, attributes and effects.
        tag.putDouble("Health", health);
        tag.putInt("Air", airSupply);
        tag.putInt("DeathTime", deathTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) health = (float) tag.getDouble("Health");
        if (tag.contains("Air")) airSupply = tag.getInt("Air");
        deathTime = tag.getInt("DeathTime");
    }

    // ---- ticking ----
    @Override
    public void tick() {
        super.tick();
        aiStep();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        // breathing: one air per tick spent under water, four regained out of it
        if (isAlive()) CommonHooks.onLivingBreathe(this, 1, 4);
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0 && !(this instanceof Player)) invulnerableTime--;
        if (isDeadOrDying() && !isRemoved() && ++deathTime >= 20) remove(RemovalReason.KILLED);
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
    }

    /** Falls and slides; players are moved by their clients instead. */
    protected void aiStep() {
        if (this instanceof Player) return;
        setDeltaMovement(getDeltaMovement().add(0, -0.08, 0));
        move(getDeltaMovement());
        // Ground friction is fixed at the common 0.6 slipperiness, where the game reads it from
        // the block underfoot, so ice and slime slide no differently here.
        double f = onGround() ? 0.6 * 0.91 : 0.91;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * f, v.y * 0.98, v.z * f);
    }

    // ---- damage and death ----
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        // within the cooldown only the part above the last hit counts
        if (invulnerableTime > 10) {
            // No source skips this cooldown here; in the game, sources tagged bypasses_cooldown
            // do.
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        if (source.getEntity() instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
        }
        lastDamageSource = source;
        lastDamageStamp = level().getGameTime();
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Falls of more than 3 blocks hurt, one point per block beyond. */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        return damage > 0 && hurt(source, damage);
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        // Takes the amount straight from health; the game first reduces it by armor and resistance
        // and drains absorption.
        setHealth(getHealth() - amount);
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level() instanceof ServerLevel level) dropAllDeathLoot(level, source);
    }

    /** Loot, equipment and experience, gathered first and then spawned unless LivingDropsEvent is cancelled. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        Collection<ItemEntity> drops = new ArrayList<>();
        Collection<ItemEntity> prev = captureDrops(drops);
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // There is no doMobLoot game rule check here; in the game that rule stops loot and
        // experience.
        dropFromLootTable(source, recentlyHit);
        dropEquipment();
        if (recentlyHit) {
            LivingExperienceDropEvent xp = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, getExperienceReward()));
            if (!xp.isCanceled()) ExperienceOrb.award(level, position(), xp.getDroppedExperience());
        }
        captureDrops(prev);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled())
            drops.forEach(level::addFreshEntity);
    }

    /** The kind's death loot (the stand-in's code in place of loot tables). */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    protected int getExperienceReward() { return 0; }

    /** Drops min..max of an item. */
    protected void dropRandom(ItemLike item, int min, int max) {
        int n = min + random.nextInt(max - min + 1);
        if (n > 0) spawnAtLocation(new ItemStack(item, n));
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public static EquipmentSlot getSlotForHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(getSlotForHand(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(getSlotForHand(hand), stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
}
