// Stand-in for brigadier's RequiredArgumentBuilder (host stand-in, stubs/).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Brigadier's builder has no parse or greedy. Here both pass straight to the argument type.
     */
    @Override
    public Object parse(String text) throws CommandSyntaxException {
        return type.parse(text);
    }

    @Override
    public boolean greedy() {
        return type.greedy();
    }
}
