// Stand-in for net.neoforged.neoforge.event.level.ExplosionEvent (NeoForge): an explosion in a level; Detonate carries its mutable block list.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    protected ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() { return level; }

    public Explosion getExplosion() { return explosion; }

    /** After the affected blocks and entities are known, before anything is destroyed. */
    public static class Detonate extends ExplosionEvent {
        public Detonate(Level level, Explosion explosion, List<Entity> entityList) {
            super(level, explosion);
        }

        /** The explosion's own list: removing a position spares that block. */
        public List<BlockPos> getAffectedBlocks() { return getExplosion().getToBlow(); }
    }
}
