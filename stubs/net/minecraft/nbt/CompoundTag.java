// Stand-in for Minecraft's CompoundTag (host stand-in, stubs/): named tags; a missing or mistyped
// entry reads as 0, "" or an empty tag, as in the game.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    /**
     * A TreeMap keeps the keys sorted, so write puts out entries in key order, while the game's
     * CompoundTag keeps a HashMap.
     */
    final Map<String, Tag> tags = new TreeMap<>();

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        put(key, new ValueTag(TAG_INT, value));
    }

    public void putLong(String key, long value) {
        put(key, new ValueTag(TAG_LONG, value));
    }

    public void putString(String key, String value) {
        put(key, new ValueTag(TAG_STRING, value));
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type || type == 99 && tag.getId() >= TAG_BYTE && tag.getId() <= TAG_DOUBLE);
    }

    public int getInt(String key) {
        return contains(key, 99) ? ((Number) ((ValueTag) tags.get(key)).value()).intValue() : 0;
    }

    public long getLong(String key) {
        return contains(key, 99) ? ((Number) ((ValueTag) tags.get(key)).value()).longValue() : 0L;
    }

    public String getString(String key) {
        return contains(key, TAG_STRING) ? (String) ((ValueTag) tags.get(key)).value() : "";
    }

    public CompoundTag getCompound(String key) {
        return contains(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (contains(key, TAG_LIST)) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.getElementType() == elementType) {
                return list;
            }
        }
        return new ListTag();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(entry -> (entry.getKey().matches("[A-Za-z0-9._+-]+") ? entry.getKey() : new ValueTag(TAG_STRING, entry.getKey()).toString()) + ":" + entry.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
