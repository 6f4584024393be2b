// Stand-in for net.minecraft.client.gui.narration.NarratedElementType (Minecraft): what a piece of narration describes.
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE }
