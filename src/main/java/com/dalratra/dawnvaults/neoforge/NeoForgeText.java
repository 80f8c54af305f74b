package com.dalratra.dawnvaults.neoforge;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Builds the plain coloured chat and item text that every menu and command shows.
 */
final class NeoForgeText {
    private NeoForgeText() {
    }

    static Component literal(String text, ChatFormatting formatting) {
        return Component.literal(text).withStyle(formatting);
    }
}
