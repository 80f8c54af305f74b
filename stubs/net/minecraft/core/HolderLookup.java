// Stand-in for Minecraft's HolderLookup (host stand-in, stubs/): the registry access that item
// saving takes; the stand-in's items need nothing from it.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
