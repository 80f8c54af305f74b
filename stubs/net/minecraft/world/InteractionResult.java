// Stand-in for Minecraft's InteractionResult (host stand-in, stubs/).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS
}
