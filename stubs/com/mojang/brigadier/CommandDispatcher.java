// Stand-in for brigadier's CommandDispatcher (host stand-in, stubs/): registers literal trees and
// runs a command line through them, skipping nodes whose requirement the source fails.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // Here a second tree with the same root literal replaces the first, whereas Brigadier
        // merges the two trees' children and commands. This register also returns nothing.
        roots.put(command.getName(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandSyntaxException[] error = {null};
        Command<S> command = match(new ArrayList<>(roots.values()), input.strip(), source, arguments, error);
        if (command == null) {
            throw error[0] != null ? error[0] : new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> match(List<ArgumentBuilder<S, ?>> nodes, String input, S source,
            Map<String, Object> arguments, CommandSyntaxException[] error) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            int space = input.indexOf(' ');
            boolean whole = node.greedy() || space < 0;
            String text = whole ? input : input.substring(0, space);
            String rest = whole ? "" : input.substring(space + 1).strip();
            Object value;
            try {
                value = node.parse(text);
            } catch (CommandSyntaxException exception) {
                error[0] = exception;
                continue;
            }
            if (value == null || text.isEmpty()) {
                continue;
            }
            Command<S> command = rest.isEmpty() ? node.getCommand() : match(node.getArguments(), rest, source, arguments, error);
            if (command != null) {
                arguments.put(node.getName(), value);
                return command;
            }
        }
        return null;
    }
}
