/*
 * Without LuckPerms the operator level decides: a plain player gets one vault and no delete, admin
 * or reload command, while a level 2 operator gets 100 vaults and all three.
 */
package com.dalratra.dawnvaults.neoforge;

import static com.dalratra.dawnvaults.neoforge.ConsoleRun.assertShows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs in a JVM of its own (surefire's reuseForks false), where no LuckPerms was ever registered. */
class PermissionFallbackTest {

    @Test
    void withoutLuckPermsTheOperatorLevelDecides(@TempDir Path run) {
        // The perm line fails because no permission provider is loaded, and the console reports it
        // and goes on. The number after a join name is the operator level, as Op 2 passes where
        // Steve is refused.
        assertShows(ConsoleRun.run(run, false,
                        "join Steve", "/pvlist", "/pvdel 1", "/pvadmin info Steve", "perm dawnvaults.admin",
                        "join Op 2", "/pvlist", "/pvdel 1", "/pvadmin info Steve", "/pvreload"),
                "[Steve] You can use 1 vault(s)\n[Steve] Unknown or incomplete command: pvdel 1\n[Steve] Unknown or incomplete command: pvadmin info Steve\n"
                        + "Console line failed: perm dawnvaults.admin (java.lang.IllegalStateException: LuckPerms is not loaded)\n",
                "[Op] You can use 100 vault(s)\n[Op] Deleted 0 vault file(s)\n[Op] Vault owner Steve uses UUID", "[Op] DawnVaults reloaded");
    }
}
