// Stand-in for net.minecraft.world.level.Explosion (Minecraft): finds the blocks a blast breaks, lets listeners trim them, then breaks them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import org.jetbrains.annotations.Nullable;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean breaksBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.breaksBlocks = breaksBlocks;
    }

    /** Casts rays from the centre through the faces of a 16^3 grid; each loses strength to what it passes. */
    public void explode() {
        Set<BlockPos> hit = new LinkedHashSet<>();
        for (int i = 0; i < 16; i++)
            for (int j = 0; j < 16; j++)
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0 * 2 - 1, dy = j / 15.0 * 2 - 1, dz = k / 15.0 * 2 - 1;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= len;
                    dy /= len;
                    dz /= len;
                    float power = radius * (0.7F + level.random.nextFloat() * 0.6F);
                    double px = x, py = y, pz = z;
                    for (; power > 0; power -= 0.22500001F) {
                        BlockPos p = BlockPos.containing(px, py, pz);
                        if (level.isOutsideBuildHeight(p)) break;
                        BlockState state = level.getBlockState(p);
                        if (!state.isAir()) {
                            power -= (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F;
                            if (power > 0) hit.add(p);
                        }
                        px += dx * 0.3;
                        py += dy * 0.3;
                        pz += dz * 0.3;
                    }
                }
        if (breaksBlocks) toBlow.addAll(hit);
        double r = radius * 2;
        // The entities in the box are only handed to the Detonate event. Minecraft's explode also
        // hurts and knocks back each entity in range.
        List<Entity> entities = level.getEntities(source, new AABB(x - r, y - r, z - r, x + r, y + r, z + r), e -> true);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
    }

    /** Breaks the blocks left in the list, dropping their loot. */
    public void finalizeExplosion() {
        // This only removes blocks with drops. Minecraft's version also plays the sound and
        // particles and handles fire and explosion-specific drops.
        for (BlockPos p : toBlow) level.destroyBlock(p, true, source);
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }
}
