// Stand-in for net.minecraft.world.level.material.MapColor (Minecraft): the colour a block shows on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor WOOD = new MapColor(13);
    public static final MapColor METAL = new MapColor(6);
    public static final MapColor COLOR_GRAY = new MapColor(21);

    public final int id;

    private MapColor(int id) {
        this.id = id;
    }
}
