/*
 * Passes each payload to the target consumer in list order, such as another store's save, and
 * returns how many were passed. An exception from the target stops the loop; payloads already
 * handed over stay written and no count is returned.
 */
package com.dalratra.dawnvaults.storage;

import java.util.List;
import java.util.function.Consumer;

public final class VaultPayloadMigrator {
    private VaultPayloadMigrator() {
    }

    public static int copy(List<SerializedVaultPayload> payloads, Consumer<SerializedVaultPayload> target) {
        int migrated = 0;
        for (SerializedVaultPayload payload : payloads) {
            target.accept(payload);
            migrated++;
        }
        return migrated;
    }
}
