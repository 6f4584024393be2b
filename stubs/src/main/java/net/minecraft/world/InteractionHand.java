// Stand-in for net.minecraft.world.InteractionHand (Minecraft): which hand holds the item used.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
