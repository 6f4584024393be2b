// Stand-in for net.minecraft.world.level.block.SoundType (Minecraft): the sounds a block makes when broken or placed.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType STONE = of("stone");
    public static final SoundType METAL = of("metal");
    public static final SoundType GLASS = of("glass");
    public static final SoundType SNOW = of("snow");
    public static final SoundType CROP = of("crop");
    public static final SoundType COPPER = of("copper");
    public static final SoundType COBWEB = of("cobweb");

    public final float volume;
    private final SoundEvent breakSound;

    /**
     * Minecraft's constructor takes five sounds and keeps pitch; this stub drops pitch and
     * placeSound and keeps only the break sound.
     */
    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent placeSound) {
        this.volume = volume;
        this.breakSound = breakSound;
    }

    private static SoundType of(String name) { return new SoundType(1f, 1f, sound(name, "break"), sound(name, "place")); }

    private static SoundEvent sound(String name, String what) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + what));
    }

    public SoundEvent getBreakSound() { return breakSound; }
}
