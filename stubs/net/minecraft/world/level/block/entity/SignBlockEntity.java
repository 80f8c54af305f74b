// Stand-in for Minecraft's SignBlockEntity (host stand-in, stubs/): a sign placed in a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class SignBlockEntity extends BlockEntity {
    public SignBlockEntity(BlockPos pos) {
        super(pos);
    }
}
