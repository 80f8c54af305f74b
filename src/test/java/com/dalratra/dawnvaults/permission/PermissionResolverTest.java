/*
 * Checks how PermissionResolver, built with the prefix dawnvaults, turns permission nodes plus
 * numeric fallbacks into a vault count, a row count and an admin flag. A true final argument
 * overrides the nodes in all three.
 */
package com.dalratra.dawnvaults.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class PermissionResolverTest {
    private final PermissionResolver resolver = new PermissionResolver("dawnvaults");

    /**
     * Every call through here passes 1 and 50 and a false admin flag, so only the nodes change the
     * result.
     */
    private int count(String... nodes) {
        return resolver.vaultCount(PermissionSet.of(Set.of(nodes)), 1, 50, false);
    }

    @Test
    void vaultCountFollowsAdminThenCanonicalThenAliasesThenDefault() {
        assertEquals(50, resolver.vaultCount(PermissionSet.empty(), 1, 50, true));
        // The dawnvaults node decides even though the alias asks for more: 2, not 10.
        assertEquals(2, count("dawnvaults.vaults.2", "playervaults.amount.10"));
        assertEquals(7, count("playervaults.amount.3", "playervaults.vault.7"));
        // Matching ignores case, and 99 comes back as 50.
        assertEquals(50, count("DawnVaults.Vaults.99"));
        // Neither a word nor a negative number counts, so the result is 1.
        assertEquals(1, count("dawnvaults.vaults.zero", "dawnvaults.vaults.-4"));
        // Even when 0 and 0 are passed, the count is at least 1.
        assertEquals(1, resolver.vaultCount(PermissionSet.empty(), 0, 0, false));
    }

    @Test
    void rowsAndAdminNodes() {
        assertEquals(6, resolver.rows(PermissionSet.empty(), 2, true));
        assertEquals(3, resolver.rows(PermissionSet.of(Set.of("dawnvaults.rows.3", "playervaults.size.5")), 2, false));
        // An alias asking for 9 rows is held to 6.
        assertEquals(6, resolver.rows(PermissionSet.of(Set.of("playervaults.size.9")), 2, false));
        assertEquals(1, resolver.rows(PermissionSet.empty(), 0, false));

        assertTrue(resolver.hasAdmin(PermissionSet.of(Set.of("dawnvaults.*")), false));
        assertTrue(resolver.hasAdmin(PermissionSet.of(Set.of("playervaults.admin")), false));
        assertTrue(resolver.hasAdmin(PermissionSet.empty(), true));
        // The playervaults wildcard alone does not grant admin, unlike dawnvaults.* and
        // playervaults.admin.
        assertFalse(resolver.hasAdmin(PermissionSet.of(Set.of("playervaults.*")), false));
    }
}
