// Stand-in for net.minecraft.client.Options (Minecraft): the client settings in use.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
