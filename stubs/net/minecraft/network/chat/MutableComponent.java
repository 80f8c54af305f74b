// Stand-in for Minecraft's MutableComponent (host stand-in, stubs/): plain text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) {
        this.text = text;
    }

    /** The console shows no colours, so the style is not kept. */
    public MutableComponent withStyle(ChatFormatting formatting) {
        return this;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
