// Stand-in for Minecraft's Registries (host stand-in, stubs/): registry keys.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public final class Registries {
    public static final ResourceKey<Registry<Item>> ITEM = ResourceKey.create(ResourceLocation.withDefaultNamespace("root"), ResourceLocation.withDefaultNamespace("item"));
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.create(ResourceLocation.withDefaultNamespace("root"), ResourceLocation.withDefaultNamespace("dimension"));

    private Registries() {
    }
}
