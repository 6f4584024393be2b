// Stand-in for net.minecraft.client.gui.narration.NarrationElementOutput (Minecraft): collects what a widget says to the narrator.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
