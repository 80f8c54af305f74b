// Stand-in for Minecraft's ListTag (host stand-in, stubs/): tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public boolean addTag(int index, Tag tag) {
        if (!list.isEmpty() && tag.getId() != getElementType()) {
            return false;
        }
        list.add(index, tag);
        return true;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!addTag(index, tag)) {
            // With no set or remove of its own, AbstractList makes those throw
            // UnsupportedOperationException, while the game's ListTag supports both.
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + getElementType());
        }
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public byte getElementType() {
        return list.isEmpty() ? 0 : list.get(0).getId();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(getElementType());
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public String toString() {
        return list.toString().replace(", ", ",");
    }
}
