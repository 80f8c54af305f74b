// Stand-in for Minecraft's DataComponentType (host stand-in, stubs/).
package net.minecraft.core.component;

public final class DataComponentType<T> {
    DataComponentType() {
    }
}
