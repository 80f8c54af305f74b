/*
 * Checks, with LuckPerms present, how permission nodes set each player's vault count and open the
 * delete, sign, convert, reload and admin commands.
 */
package com.dalratra.dawnvaults.neoforge;

import static com.dalratra.dawnvaults.neoforge.ConsoleRun.assertShows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LuckPermsTest {

    @Test
    void nodesSetVaultCountsAdminAndCommands(@TempDir Path run) {
        // Alex holds playervaults.amount.3 and playervaults.vault.7 and sees 7, then 2 once
        // dawnvaults.vaults.2 is added. Both dawnvaults.* and playervaults.admin give the maximum
        // of 100. Dan's commands stay unknown until each node is granted, and then each one runs.
        assertShows(ConsoleRun.run(run,
                        "join Steve", "perm dawnvaults.vaults.5", "/pvlist", "/pv 5", "close",
                        "join Alex", "perm playervaults.amount.3", "perm playervaults.vault.7", "/pvlist", "perm dawnvaults.vaults.2", "/pvlist",
                        "join Bob", "perm dawnvaults.*", "/pvlist", "/pvadmin info Steve",
                        "join Carl", "perm playervaults.admin", "/pvlist",
                        "join Dan", "/pvdel 1", "/pvreload", "perm dawnvaults.delete", "perm dawnvaults.signs.set",
                        "perm dawnvaults.convert", "perm dawnvaults.reload", "/pvdel 1", "/pvsign", "/pvconvert playervaultsx " + run, "/pvreload"),
                "[Steve] You can use 5 vault(s)\nMenu \"Vault 5\"",
                "[Alex] You can use 7 vault(s)\n[Alex] You can use 2 vault(s)",
                "[Bob] You can use 100 vault(s)\n[Bob] Vault owner Steve uses UUID",
                "[Carl] You can use 100 vault(s)",
                "[Dan] Unknown or incomplete command: pvdel 1\n[Dan] Unknown or incomplete command: pvreload\n"
                        + "[Dan] Deleted 0 vault file(s)\n[Dan] Look at a sign first\n[Dan] Imported 0 vault(s) from 0 player file(s)\n[Dan] DawnVaults reloaded");
    }
}
