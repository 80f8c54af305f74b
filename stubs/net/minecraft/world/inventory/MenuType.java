// Stand-in for Minecraft's MenuType (host stand-in, stubs/).
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AbstractContainerMenu> GENERIC_9x6 = new MenuType<>();

    private MenuType() {
    }
}
