// Stand-in for Minecraft's number and string NBT tags (host stand-in, stubs/), in one class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

record ValueTag(byte id, Object value) implements Tag {
    @Override
    public byte getId() {
        return id;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        switch (id) {
            case TAG_BYTE -> output.writeByte(((Number) value).intValue());
            case TAG_SHORT -> output.writeShort(((Number) value).intValue());
            case TAG_INT -> output.writeInt(((Number) value).intValue());
            case TAG_LONG -> output.writeLong(((Number) value).longValue());
            case TAG_FLOAT -> output.writeFloat(((Number) value).floatValue());
            case TAG_DOUBLE -> output.writeDouble(((Number) value).doubleValue());
            default -> output.writeUTF((String) value);
        }
    }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_SHORT -> value + "s";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            // Strings always go in double quotes here, while the game switches to single quotes
            // when the text holds a double quote.
            case TAG_STRING -> "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            default -> value.toString();
        };
    }
}
