/*
 * Mod entry point that prepares default config files in the loader's config directory, builds the
 * vault runtime from that directory and a sign handler over the runtime. It then subscribes
 * command registration and right-click-block handling on the NeoForge event bus, where commands
 * receive both the runtime and the sign handler.
 */
package com.dalratra.dawnvaults.neoforge;

import com.dalratra.dawnvaults.DawnVaultsConstants;
import com.dalratra.dawnvaults.config.ConfigFiles;

import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(DawnVaultsConstants.MOD_ID)
public final class DawnVaultsNeoForge {

	private static final Logger LOGGER = LoggerFactory.getLogger(DawnVaultsConstants.MOD_NAME);

	private final NeoForgeVaultRuntime runtime;

	private final NeoForgeVaultSigns signs;

	/// Creates the DawnVaults mod instance.
	public DawnVaultsNeoForge() {
		// Runs before the runtime is constructed on the same directory.
		ConfigFiles.ensureDefaults(FMLPaths.CONFIGDIR.get());
		this.runtime = new NeoForgeVaultRuntime(FMLPaths.CONFIGDIR.get());
		this.signs = new NeoForgeVaultSigns(this.runtime);
		NeoForge.EVENT_BUS.addListener(this::registerCommands);
		NeoForge.EVENT_BUS.addListener(this.signs::onRightClickBlock);

		// The name and versions come from DawnVaultsConstants, not from mod metadata.
		LOGGER.info("{} {} loaded for NeoForge {}", DawnVaultsConstants.MOD_NAME, DawnVaultsConstants.VERSION,
			DawnVaultsConstants.MINECRAFT_VERSION);
	}

	/**
	 * Called on each command registration event, so the dispatcher is never held between events.
	 */
	private void registerCommands(RegisterCommandsEvent event) {
		NeoForgeVaultCommands.register(event.getDispatcher(), this.runtime, this.signs);
	}
}
