package com.dalratra.dawnvaults.neoforge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.StandInServerConsole;

/** Runs the start on a run folder: one server lifetime, these console lines, and what it printed. */
final class ConsoleRun {
    private ConsoleRun() {
    }

    static String run(Path folder, String... lines) {
        return run(folder, true, lines);
    }

    static String run(Path folder, boolean withLuckPerms, String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StandInServerConsole console = new StandInServerConsole(folder, new PrintStream(bytes, true, StandardCharsets.UTF_8), withLuckPerms);
        console.start();
        for (String line : lines) {
            console.line(line);
        }
        console.stop();
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Edits config.yml of the run folder, which a first start writes from the bundled defaults. */
    static void editConfig(Path folder, String from, String to) throws Exception {
        Path config = folder.resolve("config/dawnvaults/config.yml");
        if (!Files.exists(config)) {
            run(folder, "stop");
        }
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    static void assertShows(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), () -> "missing <" + part + "> in\n" + output);
        }
    }
}
