/*
 * Holds two boolean gamerules in the player category and reads them per level. Both keys stay null
 * until init runs, so the read helpers must not be called before it.
 */
package com.renvivan.registry;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/** Server gamerules for the oxygen mode; both default to off. */
public final class ModGameRules {
    private ModGameRules() {}

    /**
     * Non-final because init assigns it through GameRules.register, not class loading.
     */
    public static GameRules.Key<GameRules.BooleanValue> OXYGEN_MODE;

    public static GameRules.Key<GameRules.BooleanValue> REALISTIC_OXYGEN;

    public static void init() {
        OXYGEN_MODE = GameRules.register("lbmOxygenMode", GameRules.Category.PLAYER,
                GameRules.BooleanValue.create(false));
        REALISTIC_OXYGEN = GameRules.register("lbmRealisticOxygen", GameRules.Category.PLAYER,
                GameRules.BooleanValue.create(false));
    }

    /**
     * Reads the level's current rule value on every call, so a changed gamerule takes effect on
     * the next read.
     */
    public static boolean oxygenMode(Level level) {
        return level.getGameRules().getBoolean(OXYGEN_MODE);
    }

    public static boolean realisticOxygen(Level level) {
        return level.getGameRules().getBoolean(REALISTIC_OXYGEN);
    }
}
