/*
 * Loads a YAML message catalogue, from the bundled resource or from given text, and formats its
 * entries for players. parse checks config-version, then flattens the nested messages mapping into
 * dot-joined keys held in an immutable map. format looks up a key, fills {name} placeholders, then
 * turns ampersand colour codes into section-sign codes. Placeholders are filled before colours are
 * converted, so ampersand codes inside placeholder values are converted as well.
 */
package com.dalratra.dawnvaults.message;

import com.dalratra.dawnvaults.config.SafeYaml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/// Immutable message catalogue loaded from the bundled safe YAML resource.
public record DawnVaultsMessages(int configVersion, Map<String, String> messages) {

	/// Supported configuration version.
	public static final int SUPPORTED_CONFIG_VERSION = 1;

	private static final String DEFAULT_RESOURCE = "dawnvaults/default-messages.yml";

	/**
	 * Section sign that prefixes legacy colour codes in the output of format and of the
	 * missing-key text.
	 */
	private static final char SECTION = '\u00a7';

	/// Loads the bundled message defaults.
	///
	/// @return default message catalogue
	public static DawnVaultsMessages loadDefault() {
		return parse(readResource(DEFAULT_RESOURCE));
	}

	/// Parses a YAML message document.
	///
	/// @param yaml YAML source text
	/// @return immutable message catalogue
	public static DawnVaultsMessages parse(String yaml) {
		// SafeYaml reports malformed input through the MessageLoadException constructor passed
		// here, so every parse failure surfaces as that one exception type.
		Map<String, Object> root = SafeYaml.loadMapping(yaml, MessageLoadException::new);
		// A document without config-version counts as the supported version, so only an explicit
		// different number is rejected.
		int configVersion = number(root, "config-version", SUPPORTED_CONFIG_VERSION);
		if (configVersion != SUPPORTED_CONFIG_VERSION) {
			throw new MessageLoadException("Unsupported config-version " + configVersion);
		}

		Object messageRoot = root.get("messages");
		// A messages entry that is absent, a string or a list reaches the throw below.
		if (messageRoot instanceof Map<?, ?> map) {
			Map<String, String> flattened = new LinkedHashMap<>();
			flatten("", map, flattened);
			return new DawnVaultsMessages(configVersion, Map.copyOf(flattened));
		}

		throw new MessageLoadException("Expected messages mapping");
	}

	/// Formats one message for delivery.
	///
	/// @param key message key
	/// @param placeholders placeholder replacements keyed by placeholder name
	/// @return legacy-coloured text ready for a player packet
	public String format(String key, Map<String, String> placeholders) {
		String template = this.messages.get(key);
		if (template == null) {
			// A missing key yields visible text naming the key instead of throwing, so a bad key
			// shows up in game rather than breaking the caller.
			return SECTION + "cMessage missing: " + key;
		}

		return normalizeColors(replacePlaceholders(template, placeholders));
	}

	private static String readResource(String resource) {
		ClassLoader loader = DawnVaultsMessages.class.getClassLoader();
		// The stream is resolved through this class's loader and closed by try-with-resources; a
		// missing resource gives a null stream, handled below.
		try (InputStream stream = loader.getResourceAsStream(resource)) {
			if (stream == null) {
				throw new MessageLoadException("Missing bundled resource " + resource);
			}

			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException exception) {
			throw new MessageLoadException("Could not read bundled resource " + resource, exception);
		}
	}

	private static int number(Map<String, Object> root, String key, int fallback) {
		Object value = root.get(key);
		if (value == null) {
			return fallback;
		}

		if (value instanceof Number number) {
			// Any numeric YAML value is narrowed with intValue before the version check.
			return number.intValue();
		}

		throw new MessageLoadException("Expected number at " + key);
	}

	private static void flatten(String prefix, Map<?, ?> source, Map<String, String> output) {
		for (Map.Entry<?, ?> entry : source.entrySet()) {
			if (!(entry.getKey() instanceof String key)) {
				throw new MessageLoadException("Expected message keys to be strings");
			}

			// Nested mappings become dotted paths, for example messages: {vault: {opened: "x"}} is
			// stored under "vault.opened".
			String path = prefix.isEmpty() ? key : prefix + "." + key;
			Object value = entry.getValue();
			if (value instanceof Map<?, ?> nested) {
				flatten(path, nested, output);
				continue;
			}

			if (value instanceof String string) {
				output.put(path, string);
				continue;
			}

			// Leaves must be strings; a number, list or null leaf aborts the whole load.
			throw new MessageLoadException("Expected message value at " + path + " to be a string");
		}
	}

	/**
	 * Doubled braces escape: "Hi {player}, {{x}}" with player=Ann gives "Hi Ann, {x}". An unknown
	 * {name} is kept verbatim, and a "{" with no later "}" is copied as a plain character.
	 */
	private static String replacePlaceholders(String input, Map<String, String> placeholders) {
		StringBuilder output = new StringBuilder(input.length());
		for (int index = 0; index < input.length(); index++) {
			char current = input.charAt(index);
			if (current == '{') {
				if (index + 1 < input.length() && input.charAt(index + 1) == '{') {
					output.append('{');
					index++;
					continue;
				}

				int end = input.indexOf('}', index + 1);
				if (end > index) {
					String key = input.substring(index + 1, end);
					String replacement = placeholders.get(key);
					// index jumps to the closing brace, so the loop's increment resumes just after
					// the placeholder.
					output.append(replacement == null ? input.substring(index, end + 1) : replacement);
					index = end;
					continue;
				}
			} else if (current == '}' && index + 1 < input.length() && input.charAt(index + 1) == '}') {
				output.append('}');
				index++;
				continue;
			}

			output.append(current);
		}

		return output.toString();
	}

	private static String normalizeColors(String input) {
		StringBuilder output = new StringBuilder(input.length());
		for (int index = 0; index < input.length(); index++) {
			char current = input.charAt(index);
			if (current == '&' && index + 1 < input.length()) {
				char next = input.charAt(index + 1);
				if (next == '#' && hasHex(input, index + 2)) {
					// An ampersand-hash form with six hex digits is copied as its eight
					// characters, ampersand included, and is not converted to section-sign form.
					output.append(input, index, index + 8);
					index += 7;
					continue;
				}

				if (isLegacyColorCode(next)) {
					// Codes are lower-cased, so "&L" becomes section sign plus "l".
					output.append(SECTION).append(Character.toLowerCase(next));
					index++;
					continue;
				}
			}

			output.append(current);
		}

		return output.toString();
	}

	private static boolean hasHex(String input, int start) {
		// Needs six characters from start; "&#FFF" at the end of the text fails here and falls
		// through to the single-code check.
		if (start + 6 > input.length()) {
			return false;
		}

		for (int offset = 0; offset < 6; offset++) {
			if (Character.digit(input.charAt(start + offset), 16) < 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Accepts hex digits 0-9 and a-f plus k, l, m, n, o and r, case-insensitively; any other
	 * character after an ampersand leaves both characters unchanged.
	 */
	private static boolean isLegacyColorCode(char value) {
		char lower = Character.toLowerCase(value);
		return (lower >= '0' && lower <= '9')
				|| (lower >= 'a' && lower <= 'f')
				|| lower == 'k'
				|| lower == 'l'
				|| lower == 'm'
				|| lower == 'n'
				|| lower == 'o'
				|| lower == 'r';
	}
}
