/*
 * Reads YAML text into a string-keyed tree of maps, lists, strings, numbers, booleans and nulls.
 * loadMapping parses with snakeyaml-engine and rebuilds the result through stringifyKeys and
 * normalizeValue, which reject other key or value types. If the library cannot be linked at
 * runtime, a small line-based parser takes over; it handles only nested mappings indented two
 * spaces per level, dash lists and simple scalars. Every error is built by the caller's
 * exceptionFactory.
 */
package com.dalratra.dawnvaults.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;

public final class SafeYaml {
    private SafeYaml() {
    }

    public static Map<String, Object> loadMapping(
            String yaml,
            BiFunction<String, Throwable, RuntimeException> exceptionFactory
    ) {
        try {
            LoadSettings settings = LoadSettings.builder()
                    .setLabel("dawnvaults-yaml")
                    .build();
            Object loaded = new Load(settings).loadFromString(yaml);

            if (loaded == null) {
                return Map.of();
            }
            if (loaded instanceof Map<?, ?> map) {
                return stringifyKeys(map, exceptionFactory);
            }
            throw exceptionFactory.apply("Expected YAML document root to be a mapping", null);
        } catch (LinkageError error) {
            return fallbackLoadMapping(yaml, exceptionFactory, error);
        } catch (RuntimeException exception) {
            RuntimeException wrapped = exceptionFactory.apply("Could not parse YAML safely", exception);
            if (wrapped == exception) {
                throw exception;
            }
            throw wrapped;
        }
    }

    // Minimal indentation-based parser used when the YAML library cannot be loaded.
    private static Map<String, Object> fallbackLoadMapping(
            String yaml,
            BiFunction<String, Throwable, RuntimeException> exceptionFactory,
            Throwable cause
    ) {
        // This is a plain substring test, so two exclamation marks anywhere, even inside a quoted
        // value or a comment, reject the file.
        if (yaml.contains("!!")) {
            throw exceptionFactory.apply("Unsafe YAML tags are not supported", cause);
        }

        Map<String, Object> root = new LinkedHashMap<>();
        // mapsByIndent maps an indent width to the map that receives keys at that width;
        // lastKeyByIndent keeps the latest key per width so list items can find their owner.
        Map<Integer, Map<String, Object>> mapsByIndent = new HashMap<>();
        Map<Integer, String> lastKeyByIndent = new HashMap<>();
        mapsByIndent.put(0, root);

        for (String rawLine : yaml.split("\\R")) {
            // Only whole-line comments are skipped; text after a value, such as 5 # note, stays
            // part of the value.
            if (rawLine.isBlank() || rawLine.stripLeading().startsWith("#")) {
                continue;
            }

            int indent = leadingSpaces(rawLine);
            String line = rawLine.trim();
            if (line.startsWith("- ")) {
                // Items must sit two spaces deeper than their key: under blocked-items at indent
                // 2, an item at indent 4 looks up indent 2.
                Map<String, Object> parent = mapsByIndent.get(indent - 2);
                String listKey = lastKeyByIndent.get(indent - 2);
                if (parent == null || listKey == null) {
                    throw exceptionFactory.apply("Could not parse YAML list", cause);
                }
                Object existing = parent.get(listKey);
                List<Object> list;
                if (existing instanceof List<?> current) {
                    @SuppressWarnings("unchecked")
                    List<Object> typed = (List<Object>) current;
                    list = typed;
                } else {
                    // On the first item, the empty child map that the key line created is replaced
                    // by the new list.
                    list = new ArrayList<>();
                    parent.put(listKey, list);
                }
                list.add(parseScalar(line.substring(2).trim()));
                continue;
            }

            // Splitting at the first colon keeps later colons in the value, so item:
            // minecraft:compass gives key item and value minecraft:compass.
            int separator = line.indexOf(':');
            if (separator < 0) {
                throw exceptionFactory.apply("Could not parse YAML line", cause);
            }
            String key = line.substring(0, separator).trim();
            String value = line.substring(separator + 1).trim();
            Map<String, Object> parent = mapsByIndent.get(indent);
            if (parent == null) {
                parent = mapsByIndent.get(indent - 2);
            }
            if (parent == null) {
                throw exceptionFactory.apply("Could not parse YAML mapping", cause);
            }

            if (value.isEmpty()) {
                // An empty value opens a nested map, and lines two spaces deeper are routed into
                // it.
                Map<String, Object> child = new LinkedHashMap<>();
                parent.put(key, child);
                mapsByIndent.put(indent + 2, child);
            } else {
                parent.put(key, parseScalar(value));
            }
            lastKeyByIndent.put(indent, key);
        }

        // Map.copyOf makes only the top level unmodifiable and does not keep key order; nested
        // maps and lists stay mutable.
        return Map.copyOf(root);
    }

    private static int leadingSpaces(String line) {
        int spaces = 0;
        while (spaces < line.length() && line.charAt(spaces) == ' ') {
            spaces++;
        }
        return spaces;
    }

    /**
     * Checks run in order: [] gives an empty list, matching quotes are stripped with no escape
     * handling, true and false match in any case, whole numbers become Integer, and anything else,
     * such as 3.5 or null, stays a String.
     */
    private static Object parseScalar(String value) {
        if ("[]".equals(value)) {
            return List.of();
        }
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
            return value.substring(1, value.length() - 1);
        }
        if (value.startsWith("'") && value.endsWith("'") && value.length() >= 2) {
            return value.substring(1, value.length() - 1);
        }
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return value;
        }
    }

    private static Map<String, Object> stringifyKeys(
            Map<?, ?> input,
            BiFunction<String, Throwable, RuntimeException> exceptionFactory
    ) {
        Map<String, Object> output = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            // Non-string keys, such as an unquoted 1 used as a key, throw; the copy keeps the
            // library's key order and is unmodifiable.
            if (entry.getKey() instanceof String key) {
                output.put(key, normalizeValue(entry.getValue(), exceptionFactory));
                continue;
            }
            throw exceptionFactory.apply("Expected YAML mapping keys to be strings", null);
        }
        return Collections.unmodifiableMap(output);
    }

    private static Object normalizeValue(
            Object value,
            BiFunction<String, Throwable, RuntimeException> exceptionFactory
    ) {
        if (value instanceof Map<?, ?> map) {
            return stringifyKeys(map, exceptionFactory);
        }
        if (value instanceof List<?> list) {
            return list.stream()
                    .map(element -> normalizeValue(element, exceptionFactory))
                    .toList();
        }
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        throw exceptionFactory.apply("Unsupported YAML value type " + value.getClass().getName(), null);
    }
}
