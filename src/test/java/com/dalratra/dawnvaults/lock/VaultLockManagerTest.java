/*
 * Checks that the lock manager gives at most one writable lease per vault key, and that only the
 * lease currently holding a key can release it.
 */
package com.dalratra.dawnvaults.lock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalratra.dawnvaults.core.VaultKey;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class VaultLockManagerTest {

    @Test
    void oneWriterAtATimeAndOnlyItsOwnLeaseReleases() {
        VaultLockManager locks = new VaultLockManager();
        VaultKey key = new VaultKey(UUID.randomUUID(), 1);
        VaultLease first = locks.tryAcquireWritable(key).orElseThrow();
        assertTrue(locks.tryAcquireWritable(key).isEmpty());
        // Keys differ by vault number, so the same owner's vault 2 locks on its own.
        assertTrue(locks.tryAcquireWritable(new VaultKey(key.owner(), 2)).isPresent());

        VaultLease snapshot = locks.snapshot(key);
        assertFalse(snapshot.writable());
        // A read-only snapshot lease, and a release by key with an unknown id, both fail to
        // release the held lock.
        assertFalse(locks.release(snapshot));
        assertFalse(locks.release(key, UUID.randomUUID()));

        assertTrue(locks.release(first));
        // A repeat release returns false, and once the key is taken again the old lease cannot
        // free the new holder's lock.
        assertFalse(locks.release(first));
        VaultLease second = locks.tryAcquireWritable(key).orElseThrow();
        assertFalse(locks.release(first));
        assertTrue(locks.release(second));
    }
}
