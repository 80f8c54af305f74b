// Stand-in for Minecraft's Items (host stand-in, stubs/): a small registry holding the ids that the
// config defaults and menus name, some common items, shulker boxes, a few containers, and the one
// item tag minecraft:logs.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item ARROW = register("arrow", 64);
    public static final Item COMPASS = register("compass", 64);
    public static final Item ENDER_CHEST = register("ender_chest", 64);
    public static final Item BARRIER = register("barrier", 64);

    static {
        for (String id : new String[] {"nether_star", "diamond", "emerald", "gold_ingot", "iron_ingot", "coal",
                "stone", "cobblestone", "dirt", "grass_block", "sand", "gravel", "oak_planks", "stick", "torch",
                "apple", "bread", "cooked_beef", "wheat", "bone", "string", "feather", "gunpowder", "redstone",
                "lapis_lazuli", "glass", "obsidian", "tnt", "book", "paper", "clock", "ender_pearl",
                "experience_bottle", "chest", "trapped_chest", "barrel", "hopper", "dispenser", "dropper",
                "crafting_table", "furnace"}) {
            register(id, 64);
        }
        for (String id : new String[] {"bundle", "shulker_box", "red_shulker_box", "iron_sword", "iron_pickaxe",
                "bow", "shield", "bucket"}) {
            register(id, 1);
        }
        BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("logs")),
                Set.of(register("oak_log", 64), register("birch_log", 64), register("spruce_log", 64)));
    }

    private Items() {
    }

    /** Loads this class, and so fills the registry. */
    public static void bootstrap() {
    }

    private static Item register(String id, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item(maxStackSize));
    }
}
