// Stand-in for net.minecraft.nbt.ByteTag (Minecraft): a byte tag.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(v); }
    /**
     * Makes a new tag each time, where Minecraft caches one per value.
     */
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    public static final ByteTag ZERO = valueOf((byte) 0), ONE = valueOf((byte) 1);
    public static ByteTag valueOf(boolean v) { return v ? ONE : ZERO; }
    @Override public byte getId() { return TAG_BYTE; }
}
