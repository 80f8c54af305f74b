/*
 * Pairs a vault key with the still-encoded Base64 inventory text read for it.
 */
package com.dalratra.dawnvaults.importer;

import com.dalratra.dawnvaults.core.VaultKey;

public record PlayerVaultsXVaultData(VaultKey key, String base64) {
}
