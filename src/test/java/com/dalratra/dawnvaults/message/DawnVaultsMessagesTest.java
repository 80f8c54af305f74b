/*
 * Checks the message catalogue: the bundled defaults, placeholder filling, the turning of colour
 * codes into section-sign codes, and refusal of bad documents with MessageLoadException.
 */
package com.dalratra.dawnvaults.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DawnVaultsMessagesTest {

    @Test
    void bundledCatalogueFormatsPlaceholdersAndColours() {
        DawnVaultsMessages messages = DawnVaultsMessages.loadDefault();
        assertEquals("\u00a7aYou can use 3 vault(s)", messages.format("list", Map.of("count", "3")));
        assertEquals("\u00a7cYou do not have access to that vault", messages.format("vault.no-access", Map.of()));
        // An unknown key gives a visible fallback message instead of throwing.
        assertEquals("\u00a7cMessage missing: nope", messages.format("nope", Map.of()));
    }

    @Test
    void formatKeepsUnknownPlaceholdersEscapesAndHexColours() {
        // Expected: {{x}} gives a literal {x}, the unknown {who} and the trailing lone & stay, the
        // &#ff8800 form is left as written, and {name} takes its value with &L turned into a
        // lower-case section-sign code.
        DawnVaultsMessages messages = DawnVaultsMessages.parse(
                "messages:\n  a: \"{{x}} {who} &#ff8800hi {name} &\"\n");
        assertEquals("{x} {who} &#ff8800hi \u00a7lBob &", messages.format("a", Map.of("name", "&LBob")));
    }

    @Test
    void parseRefusesBadDocuments() {
        // Refused: config-version 2, a document with no messages section, and a message that is a
        // number rather than text.
        assertThrows(MessageLoadException.class, () -> DawnVaultsMessages.parse("config-version: 2\nmessages: {}\n"));
        assertThrows(MessageLoadException.class, () -> DawnVaultsMessages.parse("config-version: 1\n"));
        assertThrows(MessageLoadException.class, () -> DawnVaultsMessages.parse("messages:\n  a: 3\n"));
    }
}
