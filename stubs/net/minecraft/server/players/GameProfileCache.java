// Stand-in for Minecraft's GameProfileCache (host stand-in, stubs/): every profile that joined.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Map<String, GameProfile> byName = new HashMap<>();

    public void add(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    /**
     * Finds only names passed to add; the game's cache may also look unknown names up.
     */
    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public Optional<GameProfile> get(UUID id) {
        return byName.values().stream().filter(profile -> profile.getId().equals(id)).findFirst();
    }
}
