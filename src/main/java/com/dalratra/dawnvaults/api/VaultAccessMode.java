/*
 * Declares three fixed constants and carries no behavior or data of its own.
 */
package com.dalratra.dawnvaults.api;

public enum VaultAccessMode {
    OWNER_EDIT,
    ADMIN_EDIT,
    ADMIN_VIEW_ONLY
}
