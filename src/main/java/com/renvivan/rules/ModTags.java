/*
 * Tag keys under the mod's own namespace that the rule handlers test blocks and entity types
 * against. Only the keys are defined here; which blocks or entities belong to each tag comes from
 * data packs.
 */
package com.renvivan.rules;

import com.renvivan.RenviVan;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/** block and entity tags the rules hook onto
 */
public final class ModTags {

    /**
     * Used by the picker rules; id built through RenviVan.id, so every key lives in the
     * mod's namespace.
     */
    public static final TagKey<Block> ALWAYS_PICKABLE = TagKey.create(Registries.BLOCK, RenviVan.id("always_pickable"));
    /**
     * Restricted players may still break these by hand, see RuleEvents.onBreakSpeed and onBreak.
     */
    public static final TagKey<Block> HAND_BREAKABLE = TagKey.create(Registries.BLOCK, RenviVan.id("hand_breakable"));
    /**
     * Right-clicking these is denied to restricted players when hand harvest blocking is on.
     */
    public static final TagKey<Block> NO_HAND_HARVEST = TagKey.create(Registries.BLOCK, RenviVan.id("no_hand_harvest"));
    public static final TagKey<Block> HARVEST_WHOLE = TagKey.create(Registries.BLOCK, RenviVan.id("harvest_whole"));
    public static final TagKey<Block> HARVEST_STACKED = TagKey.create(Registries.BLOCK, RenviVan.id("harvest_stacked"));
    //entity types that should be attackable even by restricted players
    public static final TagKey<EntityType<?>> PLAYER_ATTACKABLE = TagKey.create(Registries.ENTITY_TYPE, RenviVan.id("player_attackable"));
    public static final TagKey<Block> NEEDS_OXYGEN = TagKey.create(Registries.BLOCK, RenviVan.id("needs_oxygen"));
    //this entity can breathe without oxygen
    public static final TagKey<EntityType<?>> BREATHES_WITHOUT_OXYGEN = TagKey.create(Registries.ENTITY_TYPE, RenviVan.id("breathes_without_oxygen"));

    /**
     * Holder of constants only, never instantiated.
     */
    private ModTags() {}
}
