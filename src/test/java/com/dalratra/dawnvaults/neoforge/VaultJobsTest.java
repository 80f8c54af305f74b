/*
 * Drives the vault menus and commands through server runs. It covers the selector and its command
 * aliases, the access and single-writer checks, item moves and the blocked-item rules, navigator
 * wrapping and fallback for misspelled configured items. It also covers the icon picker, own and
 * admin deletes with backups, reload with a live edit, and the admin open, info and delete
 * commands.
 */
package com.dalratra.dawnvaults.neoforge;

import static com.dalratra.dawnvaults.neoforge.ConsoleRun.assertShows;
import static com.dalratra.dawnvaults.neoforge.ConsoleRun.editConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServerConsole;

class VaultJobsTest {
    /**
     * Navigator compass lore that follows its slot count.
     */
    private static final String NAVIGATOR = " | Left Click - Previous Vault | Middle Click - Vault Selection | Right Click - Next Vault";

    @TempDir
    Path run;

    /**
     * One server run on this test's folder.
     */
    private String run(String... lines) {
        return ConsoleRun.run(run, lines);
    }

    @Test
    void selectorAndItsAliasesListUnlockedAndLockedVaults() {
        // Each alias must open the same selector.
        for (String alias : new String[] {"pv", "vault", "chest", "playervaults", "vc"}) {
            String output = run("join Steve", "/" + alias);
            // With the default of one vault, vault 1 is unlocked and vaults 2 to 54 show as locked
            // barriers. The menu fills at slot 53, so nothing is shown at 54.
            assertShows(output, "Menu \"Vault Selector\"\n  0: minecraft:ender_chest x1 \"Vault 1\" | Slots: 0/54 | Left click open, right click icon\n",
                    "  1: minecraft:barrier x1 \"Locked Vault 2\" | Slots: 0/54", "  53: minecraft:barrier x1 \"Locked Vault 54\"");
            assertFalse(output.contains("  54: "), output);
        }
    }

    @Test
    void openOwnVaultChecksAccessAndOneWriter() {
        // Vault 2 is refused with one vault allowed. The second /pv 1 is refused because the first
        // menu still holds the writer lock.
        assertShows(run("join Steve", "/pv 2", "/pv 1", "/pv 1"),
                "[Steve] You do not have access to that vault\nMenu \"Vault 1\"\n",
                "[Steve] That vault is already open");
    }

    @Test
    void editingMovesItemsAndRestrictionsRefuseBlockedItems() throws Exception {
        // QUICK_MOVE shifts the three diamonds to slot 0. Button 1 on slot 0 takes the larger
        // half, 2 of 3, and click 5 puts them there, leaving 1 and 2.
        assertShows(run("join Steve", "give minecraft:diamond 3", "/pv 1", "click 81 0 QUICK_MOVE", "click 0 1", "click 5", "menu"),
                "  0: minecraft:diamond x1\n  5: minecraft:diamond x2\n  49: minecraft:compass");
        // Turns the restrictions on and blocks shulker boxes, container items, tnt and the logs
        // tag. Each edit takes effect on the next run.
        editConfig(run, "restrictions-enabled: false", "restrictions-enabled: true");
        editConfig(run, "block-shulker-boxes: false", "block-shulker-boxes: true");
        editConfig(run, "block-container-items: false", "block-container-items: true");
        editConfig(run, "blocked-items: []", "blocked-items: [minecraft:tnt]");
        editConfig(run, "blocked-tags: []", "blocked-tags: [minecraft:logs]");
        // TNT picked up and clicked on vault slot 1 is refused and put back at 81. The other
        // blocked items are refused by quick-move. Quick-moving the 2 diamonds out of slot 5 is
        // still allowed, so they land in player slot 89 and nothing stays carried.
        String output = run("join Steve", "give minecraft:tnt", "give minecraft:red_shulker_box", "give minecraft:chest",
                "give minecraft:oak_log", "/pv 1", "click 81", "click 1", "click 81", "click 82 0 QUICK_MOVE",
                "click 83 0 QUICK_MOVE", "click 84 0 QUICK_MOVE", "click 5 0 QUICK_MOVE", "menu");
        assertShows(output, "  0: minecraft:diamond x1\n  49: minecraft:compass",
                "  81: minecraft:tnt x1\n  82: minecraft:red_shulker_box x1\n  83: minecraft:chest x1\n  84: minecraft:oak_log x1\n  89: minecraft:diamond x2\n  carried: nothing");
    }

    @Test
    void navigatorStepsWrappingAndMiddleClickOpensSelector() throws Exception {
        // With three vaults, button 0 on the navigator wraps back from vault 1 to 3, and button 1
        // steps forward to 1 and then 2. A CLONE click with button 2 opens the selector.
        editConfig(run, "default-count: 1", "default-count: 3");
        String output = run("join Steve", "/pv 1", "click 49 0", "click 49 1", "click 49 1", "click 49 2 CLONE");
        assertShows(output, "Menu \"Vault 3\"\n  49: minecraft:compass x1 \"Vault 3\" | Slots: 0/54" + NAVIGATOR
                + "\n  carried: nothing\nMenu \"Vault 1\"\n  49: minecraft:compass x1 \"Vault 1\"",
                "Menu \"Vault 2\"\n  49: minecraft:compass x1 \"Vault 2\"", "Menu \"Vault 2\"\n  49: minecraft:compass x1 \"Vault 2\" | Slots: 0/54"
                + NAVIGATOR + "\n  carried: nothing\nMenu \"Vault Selector\"");
    }

    @Test
    void aMisspelledConfiguredItemFallsBack() throws Exception {
        // Unknown item ids in the config fall back to ender_chest for the unlocked selector icon
        // and compass for the navigator, instead of failing.
        editConfig(run, "unlocked-item: minecraft:ender_chest", "unlocked-item: minecraft:enderchest");
        editConfig(run, "item: minecraft:compass", "item: minecraft:compas");
        assertShows(run("join Steve", "/pv", "click 0"), "  0: minecraft:ender_chest x1 \"Vault 1\"", "Menu \"Vault 1\"\n  49: minecraft:compass x1");
    }

    @Test
    void selectorClicksOpenVaultIconPickerOrRefuseLocked() {
        // Slot 5 is a locked vault and is refused, and slot 0 opens vault 1. Button 1 on slot 0
        // opens the icon picker, whose first page starts with apple.
        assertShows(run("join Steve", "/pv", "click 5", "click 0"), "[Steve] You do not have access to that vault\nMenu \"Vault 1\"");
        assertShows(run("join Steve", "/pv", "click 0 1"), "Menu \"Vault Icon\"\n  0: minecraft:apple x1\n");
    }

    @Test
    void iconPickerPagesAndAPickShowsInTheSelector() {
        // Slot 53 goes to the next page, which starts with sand, and 45 goes back. Slot 3 picks
        // the fourth icon of the first page, a barrier, which the selector then shows for vault 1.
        String output = run("join Steve", "/pvicon 1", "click 53", "click 45", "click 3");
        assertShows(output, "  44: minecraft:redstone x1\n  49: minecraft:compass x1 \"Back to vaults\"\n  53: minecraft:arrow x1 \"Next\"",
                "Menu \"Vault Icon\"\n  0: minecraft:sand x1\n", "  45: minecraft:arrow x1 \"Previous\"",
                "[Steve] Vault icon updated\nMenu \"Vault Selector\"\n  0: minecraft:barrier x1 \"Vault 1\" | Slots: 0/54");
        // A later run still shows the barrier, so the pick is stored. Slot 49 returns to the
        // selector without a pick.
        assertShows(run("join Steve", "/pvicon 1", "click 49"), "Menu \"Vault Selector\"\n  0: minecraft:barrier x1 \"Vault 1\"");
    }

    @Test
    void deleteOwnVaultKeepsABackup() throws Exception {
        // Without operator level 2, /pvdel is unknown.
        assertShows(run("join Steve", "/pvdel 1"), "[Steve] Unknown or incomplete command: pvdel 1");
        // The first delete finds the stored vault and the /vaultdel alias then finds none. The
        // deleted file is kept as exactly one 1.json.deleted- backup.
        String output = run("join Steve 2", "give minecraft:stone", "/pv 1", "click 81", "click 0", "close", "/pvdel 1", "/vaultdel 1");
        assertShows(output, "[Steve] Deleted 1 vault file(s)\n[Steve] Deleted 0 vault file(s)");
        try (Stream<Path> files = Files.walk(run.resolve("world/data/dawnvaults/vaults-json"))) {
            assertEquals(1, files.filter(path -> path.getFileName().toString().startsWith("1.json.deleted-")).count());
        }
    }

    @Test
    void listAndReloadFollowTheEditedConfig() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The server keeps running, so the config edit below is only picked up by /pvreload.
        StandInServerConsole console = new StandInServerConsole(run, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        console.start();
        console.line("join Op 2");
        console.line("/pvlist");
        editConfig(run, "default-count: 1", "default-count: 3");
        // Steve cannot reload. After the op's reload, Steve sees the new default count of 3.
        console.line("join Steve");
        console.line("/pvreload");
        console.line("join Op");
        console.line("/pvreload");
        console.line("join Steve");
        console.line("/pvlist");
        assertShows(bytes.toString(StandardCharsets.UTF_8), "[Op] You can use 100 vault(s)",
                "[Steve] Unknown or incomplete command: pvreload\n", "[Op] DawnVaults reloaded\n", "[Steve] You can use 3 vault(s)");
    }

    @Test
    void adminOpensDeletesAndInspectsAnotherPlayersVaults() {
        // Alex stores 2 diamonds in slot 4 and leaves, and a level 4 admin opens the vault titled
        // with Alex's name. Nobody never joined and is unknown. The console deletes vault 1, so
        // the admin's later delete 1 and delete all find nothing.
        String output = run("join Alex", "give minecraft:diamond 2", "/pv 1", "click 81", "click 4", "leave", "join Admin 4",
                "/pvadmin open Alex 1", "close", "/pvadmin info Alex", "/pvadmin open Nobody 1", "console pvadmin info Alex",
                "console pvadmin delete Alex 1", "/pvadmin delete Alex 1", "/pvadmin delete Alex all");
        assertShows(output, "Menu \"Alex Vault 1\"\n  4: minecraft:diamond x2\n",
                "[Admin] Vault owner Alex uses UUID 36532b5e-c442-3dbb-a24c-c7e55d0f979a\n[Admin] Max vaults 100\n[Admin] Unknown player\n",
                "[Server] Vault owner Alex uses UUID 36532b5e-c442-3dbb-a24c-c7e55d0f979a\n[Server] Max vaults 100\n[Server] Deleted 1 vault file(s)\n",
                "[Admin] Deleted 0 vault file(s)\n[Admin] Deleted 0 vault file(s)");
        // info needs admin rights, so Steve is refused.
        assertShows(run("join Steve", "/pvadmin info Alex"), "[Steve] Unknown or incomplete command: pvadmin info Alex");
    }

    @Test
    void adminNavigatorStepsThroughTheOwnersVaults() {
        // Alex joins once so the name resolves. Stepping forward from Alex's vault 1 opens Alex's
        // vault 2, not the admin's.
        assertShows(run("join Alex", "leave", "join Admin 4", "/pvadmin open Alex 1", "click 49 1"), "Menu \"Alex Vault 2\"\n");
    }

    @Test
    void adminDeleteAllReachesVaultsAboveTheMaximumCount() throws Exception {
        // Eve's vault 3 is stored while three vaults are allowed. Lowering maximum-count to 2 must
        // not hide it from delete all.
        editConfig(run, "default-count: 1", "default-count: 3");
        run("join Eve", "/pv 3", "close");
        editConfig(run, "maximum-count: 100", "maximum-count: 2");
        assertShows(run("join Eve", "leave", "join Admin 4", "/pvadmin delete Eve all"), "[Admin] Deleted 1 vault file(s)");
    }
}
