// Stand-in for Minecraft's NbtIo (host stand-in, stubs/): reads and writes gzip-compressed binary
// NBT with an unnamed compound at its root.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream input = Files.newInputStream(path)) {
            return readCompressed(input, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        if (input.readByte() != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (CompoundTag) read(input, Tag.TAG_COMPOUND, accounter, 0);
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) {
            output.writeByte(Tag.TAG_COMPOUND);
            output.writeUTF("");
            tag.write(output);
        }
    }

    /**
     * Types 7, 11 and 12, the byte, int and long arrays the game reads, fall to the default branch
     * here and throw as unsupported.
     */
    private static Tag read(DataInput input, byte type, NbtAccounter accounter, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        }
        // Each tag costs a flat 8 bytes against the quota, plus 2 per string character below,
        // rather than the game's own sizes for each type.
        accounter.accountBytes(8);
        switch (type) {
            case Tag.TAG_BYTE:
                return new ValueTag(type, input.readByte());
            case Tag.TAG_SHORT:
                return new ValueTag(type, input.readShort());
            case Tag.TAG_INT:
                return new ValueTag(type, input.readInt());
            case Tag.TAG_LONG:
                return new ValueTag(type, input.readLong());
            case Tag.TAG_FLOAT:
                return new ValueTag(type, input.readFloat());
            case Tag.TAG_DOUBLE:
                return new ValueTag(type, input.readDouble());
            case Tag.TAG_STRING:
                String text = input.readUTF();
                accounter.accountBytes(2L * text.length());
                return new ValueTag(type, text);
            case Tag.TAG_LIST:
                byte elementType = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int index = 0; index < size; index++) {
                    list.add(read(input, elementType, accounter, depth + 1));
                }
                return list;
            case Tag.TAG_COMPOUND:
                CompoundTag compound = new CompoundTag();
                for (byte child = input.readByte(); child != 0; child = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, read(input, child, accounter, depth + 1));
                }
                return compound;
            default:
                throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
