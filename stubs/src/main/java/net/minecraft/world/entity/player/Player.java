// Stand-in for net.minecraft.world.entity.player.Player (Minecraft): a player: profile, inventory, open menu, attacking and using entities.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jetbrains.annotations.Nullable;

/**
 * A player entity whose worn and held items live in its inventory. Unlike Minecraft, each tick it
 * touches only nearby item entities for pickup, where Minecraft's player touches every nearby
 * entity, experience orbs included.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final GameProfile gameProfile;
    /** The open menu, or null when only the player's own inventory is open. */
    @Nullable public AbstractContainerMenu containerMenu;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public Inventory getInventory() { return inventory; }
    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public boolean isLocalPlayer() { return false; }

    /** Shown to the player's client; a player without one has nowhere to show it. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        // pick up items lying within reach
        if (!level().isClientSide && isAlive() && !isSpectator())
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0)))
                item.playerTouch(this);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
    }

    public void closeContainer() {
        if (containerMenu == null) return;
        containerMenu.removed(this);
        // Null means no open menu in this stub, whereas Minecraft's player falls back to its own
        // inventory menu, so its field is never null.
        containerMenu = null;
    }

    // ---- equipment is the inventory ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> { }
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    @Override
    protected void dropEquipment() {
        inventory.dropAll();
    }

    // ---- dropping ----
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    /** Throws the stack from the eyes, forward or (dropAround) in a random direction. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        // A forward throw here goes straight along the look direction, without the small random
        // spread Minecraft adds to it.
        if (dropAround) {
            double r = random.nextFloat() * 0.5, a = random.nextFloat() * Math.PI * 2;
            item.setDeltaMovement(-Math.sin(a) * r, 0.2, Math.cos(a) * r);
        } else item.setDeltaMovement(getLookAngle().scale(0.3).add(0, 0.1, 0));
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    // ---- acting on entities ----
    /** Right-click on an entity: EntityInteract first, then the entity's own use, then the held item's. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        ItemStack copy = stack.copy();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            if (isCreative() && stack == getItemInHand(hand) && stack.getCount() < copy.getCount()) stack.setCount(copy.getCount());
            return result;
        }
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            if (isCreative()) stack = copy;
            result = stack.interactLivingEntity(this, living, hand);
            if (result.consumesAction()) {
                if (stack.isEmpty() && !isCreative()) setItemInHand(hand, ItemStack.EMPTY);
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    /** Left-click on an entity: AttackEntityEvent, then a hit with the held weapon's damage and enchantments. */
    public void attack(Entity target) {
        // Unlike Minecraft, this attack ignores the attack cooldown and has no critical hits,
        // sweeping or knockback.
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        ItemStack weapon = getMainHandItem();
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        var modifiers = weapon.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers();
        for (ItemAttributeModifiers.Entry e : modifiers)
            if (e.attribute().is(Attributes.ATTACK_DAMAGE) && e.slot().test(EquipmentSlot.MAINHAND)) attack.addTransientModifier(e.modifier());
        float damage = (float) attack.getValue();
        modifiers.forEach(e -> attack.removeModifier(e.modifier().id()));
        DamageSource source = damageSources().playerAttack(this);
        if (level() instanceof ServerLevel level) damage = EnchantmentHelper.modifyDamage(level, weapon, target, source, damage);
        if (target.hurt(source, damage) && target instanceof LivingEntity living) {
            if (level() instanceof ServerLevel level) EnchantmentHelper.doPostAttackEffectsWithItemSource(level, target, source, weapon);
            if (weapon.hurtEnemy(living, this)) weapon.postHurtEnemy(living, this);
        }
    }
}
