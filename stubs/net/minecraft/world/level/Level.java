// Stand-in for Minecraft's Level (host stand-in, stubs/): a dimension and its block entities.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION.location(), ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        // Any position takes a block entity here; the game keeps one only over a matching block.
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }
}
