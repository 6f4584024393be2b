// Stand-in for net.minecraft.world.phys.shapes.VoxelShape (Minecraft): a block-local shape kept as a union of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * Shape as a list of boxes; isFullBlock splits the unit cube along every box edge and needs each
 * cell's midpoint inside some box.
 */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    /** True when the boxes together fill the unit cube (checked on the grid of their own edges). */
    public boolean isFullBlock() {
        List<Double> xs = edges(Direction.Axis.X), ys = edges(Direction.Axis.Y), zs = edges(Direction.Axis.Z);
        for (int i = 0; i + 1 < xs.size(); i++)
            for (int j = 0; j + 1 < ys.size(); j++)
                for (int k = 0; k + 1 < zs.size(); k++) {
                    double x = (xs.get(i) + xs.get(i + 1)) / 2, y = (ys.get(j) + ys.get(j + 1)) / 2, z = (zs.get(k) + zs.get(k + 1)) / 2;
                    if (boxes.stream().noneMatch(b -> b.minX <= x && x <= b.maxX && b.minY <= y && y <= b.maxY && b.minZ <= z && z <= b.maxZ))
                        return false;
                }
        return !isEmpty();
    }

    private List<Double> edges(Direction.Axis axis) {
        List<Double> l = new ArrayList<>(List.of(0.0, 1.0));
        for (AABB b : boxes) {
            double lo = axis.choose(b.minX, b.minY, b.minZ), hi = axis.choose(b.maxX, b.maxY, b.maxZ);
            if (lo > 0 && lo < 1) l.add(lo);
            if (hi > 0 && hi < 1) l.add(hi);
        }
        return l.stream().distinct().sorted().toList();
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
