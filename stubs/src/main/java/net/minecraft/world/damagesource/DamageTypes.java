// Stand-in for net.minecraft.world.damagesource.DamageTypes (Minecraft): keys of the damage types and their registration.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only a dozen of the game's damage type keys appear here; the game's interface declares many
 * more, such as in_fire and lava.
 */
public interface DamageTypes {
    ResourceKey<DamageType> IN_WALL = key("in_wall");
    ResourceKey<DamageType> CRAMMING = key("cramming");
    ResourceKey<DamageType> DROWN = key("drown");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> CACTUS = key("cactus");
    ResourceKey<DamageType> SWEET_BERRY_BUSH = key("sweet_berry_bush");
    ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
    ResourceKey<DamageType> FALLING_ANVIL = key("falling_anvil");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills the damage type registry (data-driven in the real game). */
    static void bootstrap() {
        reg(IN_WALL, "inWall", 0f);
        reg(CRAMMING, "cramming", 0f);
        reg(DROWN, "drown", 0f);
        reg(FALL, "fall", 0f);
        reg(CACTUS, "cactus", 0.1f);
        reg(SWEET_BERRY_BUSH, "sweetBerryBush", 0.1f);
        reg(FALLING_BLOCK, "fallingBlock", 0.1f);
        reg(FALLING_ANVIL, "anvil", 0.1f);
        reg(GENERIC, "generic", 0f);
        reg(GENERIC_KILL, "genericKill", 0f);
        reg(MOB_ATTACK, "mob", 0.1f);
        reg(PLAYER_ATTACK, "player", 0.1f);
    }

    private static void reg(ResourceKey<DamageType> key, String msgId, float exhaustion) {
        if (!BuiltInRegistries.DAMAGE_TYPE.containsKey(key)) Registry.register(BuiltInRegistries.DAMAGE_TYPE, key, new DamageType(msgId, exhaustion));
    }
}
