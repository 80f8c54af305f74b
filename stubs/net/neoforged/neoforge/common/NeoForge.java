// Stand-in for NeoForge's NeoForge class (host stand-in, stubs/): the game's event bus, built with
// the real net.neoforged:bus. The loader builds it anew for each server it starts, as a new game
// process would.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
