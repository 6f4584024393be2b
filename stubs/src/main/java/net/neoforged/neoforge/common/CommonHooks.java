// Stand-in for net.neoforged.neoforge.common.CommonHooks (NeoForge): event hooks called from world code.
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;

public final class CommonHooks {
    private CommonHooks() {}

    /**
     * One breathing step: air is refilled when the entity can breathe, used up otherwise; at -20 air the
     * entity takes 2 drowning damage and the counter restarts at 0.
     */
    public static void onLivingBreathe(LivingEntity entity, int consumeAirAmount, int refillAirAmount) {
        boolean canBreathe = !entity.isUnderWater() || entity.canBreatheUnderwater()
                || entity instanceof Player p && (p.isCreative() || p.isSpectator());
        LivingBreatheEvent event = NeoForge.EVENT_BUS.post(
                new LivingBreatheEvent(entity, canBreathe, consumeAirAmount, refillAirAmount));
        int air = entity.getAirSupply();
        if (event.canBreathe()) {
            entity.setAirSupply(Math.min(air + event.getRefillAirAmount(), entity.getMaxAirSupply()));
            return;
        }
        entity.setAirSupply(air - event.getConsumeAirAmount());
        if (entity.getAirSupply() <= -20) {
            entity.setAirSupply(0);
            entity.hurt(entity.damageSources().drown(), 2.0F);
        }
    }
}
