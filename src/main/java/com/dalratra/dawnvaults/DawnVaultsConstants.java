/*
 * Holds fixed identity strings for the mod; MOD_ID also names the config subdirectory that
 * ConfigFiles creates under the config root.
 */
package com.dalratra.dawnvaults;

public final class DawnVaultsConstants {
    public static final String MOD_ID = "dawnvaults";
    public static final String MOD_NAME = "DawnVaults";
    public static final String VERSION = "1.0.0";
    public static final String MINECRAFT_VERSION = "1.21.1";
    public static final String AUTHOR = "Example Author";

    private DawnVaultsConstants() {
    }
}
