/*
 * Immutable set of permission nodes, stored in lowercase so that lookups ignore case; null entries
 * are dropped.
 */
package com.dalratra.dawnvaults.permission;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public record PermissionSet(Set<String> values) {
    public PermissionSet {
        Objects.requireNonNull(values, "values");
        // Nulls are filtered before collecting because toUnmodifiableSet rejects them. Lowercasing
        // collapses "A.B" and "a.b" into a single entry.
        values = values.stream()
                .filter(Objects::nonNull)
                .map(value -> value.toLowerCase(Locale.ROOT))
                .collect(Collectors.toUnmodifiableSet());
    }

    public static PermissionSet of(Set<String> values) {
        return new PermissionSet(values);
    }

    public static PermissionSet empty() {
        return new PermissionSet(Set.of());
    }

    /**
     * The query is lowercased to match the stored form; a null permission throws
     * NullPointerException.
     */
    public boolean has(String permission) {
        return values.contains(permission.toLowerCase(Locale.ROOT));
    }
}
