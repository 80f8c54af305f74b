package com.dalratra.dawnvaults.neoforge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.StandInServerConsole;

/** Runs the start on a run folder: one server lifetime, these console lines, and what it printed. */
final class ConsoleRun {
    private ConsoleRun() {
    }

    static String run(Path folder, String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StandInServerConsole console = new StandInServerConsole(folder, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        console.start();
        for (String line : lines) {
            console.line(line);
        }
        console.stop();
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
