// Stand-in for net.minecraft.nbt.NumericTag (Minecraft): base of the number tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public abstract class NumericTag implements Tag {
    protected final Number data;

    protected NumericTag(Number data) { this.data = data; }

    /**
     * Float and double data truncate toward zero here, while Minecraft's float and double tags
     * round down, so -1.5 gives -1 here but -2 there.
     */
    public byte getAsByte() { return data.byteValue(); }
    public int getAsInt() { return data.intValue(); }
    public long getAsLong() { return data.longValue(); }
    public float getAsFloat() { return data.floatValue(); }
    public double getAsDouble() { return data.doubleValue(); }
    public Number getAsNumber() { return data; }

    @Override public Tag copy() { return this; }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (getId()) {
            case TAG_BYTE -> out.writeByte(data.byteValue());
            case TAG_SHORT -> out.writeShort(data.shortValue());
            case TAG_INT -> out.writeInt(data.intValue());
            case TAG_LONG -> out.writeLong(data.longValue());
            case TAG_FLOAT -> out.writeFloat(data.floatValue());
            default -> out.writeDouble(data.doubleValue());
        }
    }

    @Override public boolean equals(Object o) { return o instanceof NumericTag t && t.getId() == getId() && t.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    @Override public String toString() { return data + switch (getId()) { case TAG_BYTE -> "b"; case TAG_SHORT -> "s"; case TAG_LONG -> "L"; case TAG_FLOAT -> "f"; case TAG_DOUBLE -> "d"; default -> ""; }; }
}
