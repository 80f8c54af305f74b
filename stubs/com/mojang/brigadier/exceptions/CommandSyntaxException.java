// Stand-in for brigadier's CommandSyntaxException (host stand-in, stubs/).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
