// Stand-in for Minecraft's Component (host stand-in, stubs/): chat and item text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
