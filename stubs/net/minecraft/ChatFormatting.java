// Stand-in for Minecraft's ChatFormatting (host stand-in, stubs/): the colours the mod names.
package net.minecraft;

public enum ChatFormatting {
    GREEN,
    RED,
    GOLD,
    GRAY,
    YELLOW
}
