// Stand-in for Minecraft's ResourceLocationException (host stand-in, stubs/).
package net.minecraft.resources;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
