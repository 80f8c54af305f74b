// Stand-in for Minecraft's TagParser (host stand-in, stubs/): reads the text form of a compound
// tag that CompoundTag.toString writes.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class TagParser {
    private final String text;
    private int position;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        Tag tag = parser.value();
        parser.skipSpace();
        if (!(tag instanceof CompoundTag compound) || parser.position != text.length()) {
            throw new CommandSyntaxException("Expected a compound tag at position " + parser.position + ": " + text);
        }
        return compound;
    }

    private Tag value() throws CommandSyntaxException {
        skipSpace();
        if (accept('{')) {
            CompoundTag compound = new CompoundTag();
            while (!accept('}')) {
                String key = peek() == '"' ? quoted() : bare();
                expect(':');
                compound.put(key, value());
                if (!accept(',') && peek() != '}') {
                    throw error("Expected ',' or '}'");
                }
            }
            return compound;
        }
        if (accept('[')) {
            ListTag list = new ListTag();
            while (!accept(']')) {
                if (!list.addTag(list.size(), value())) {
                    throw error("Mixed list types");
                }
                if (!accept(',') && peek() != ']') {
                    throw error("Expected ',' or ']'");
                }
            }
            return list;
        }
        // Only double quotes open a string here, while the game's parser takes single quotes too.
        if (peek() == '"') {
            return new ValueTag(Tag.TAG_STRING, quoted());
        }
        // Bare true and false stay strings here, while the game reads them as bytes 1 and 0.
        return number(bare());
    }

    /**
     * Java's own number parsers decide, so words such as NaNf become numbers here, where the game
     * keeps them as strings.
     */
    private static Tag number(String word) {
        try {
            char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
            String digits = word.substring(0, word.length() - 1);
            return switch (suffix) {
                case 'b' -> new ValueTag(Tag.TAG_BYTE, Byte.parseByte(digits));
                case 's' -> new ValueTag(Tag.TAG_SHORT, Short.parseShort(digits));
                case 'l' -> new ValueTag(Tag.TAG_LONG, Long.parseLong(digits));
                case 'f' -> new ValueTag(Tag.TAG_FLOAT, Float.parseFloat(digits));
                case 'd' -> new ValueTag(Tag.TAG_DOUBLE, Double.parseDouble(digits));
                default -> word.contains(".") ? new ValueTag(Tag.TAG_DOUBLE, Double.parseDouble(word)) : new ValueTag(Tag.TAG_INT, Integer.parseInt(word));
            };
        } catch (NumberFormatException exception) {
            return new ValueTag(Tag.TAG_STRING, word);
        }
    }

    private String quoted() throws CommandSyntaxException {
        expect('"');
        StringBuilder builder = new StringBuilder();
        while (position < text.length() && text.charAt(position) != '"') {
            char current = text.charAt(position++);
            // Any character after a backslash is kept as it stands, where the game rejects escapes
            // it does not know.
            builder.append(current == '\\' && position < text.length() ? text.charAt(position++) : current);
        }
        expect('"');
        return builder.toString();
    }

    private String bare() throws CommandSyntaxException {
        skipSpace();
        int start = position;
        while (position < text.length() && String.valueOf(text.charAt(position)).matches("[A-Za-z0-9._+-]")) {
            position++;
        }
        if (start == position) {
            throw error("Expected a value");
        }
        return text.substring(start, position);
    }

    private boolean accept(char expected) {
        skipSpace();
        if (peek() == expected) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(char expected) throws CommandSyntaxException {
        if (!accept(expected)) {
            throw error("Expected '" + expected + "'");
        }
    }

    private char peek() {
        skipSpace();
        return position < text.length() ? text.charAt(position) : '\0';
    }

    private void skipSpace() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + position + ": " + text);
    }
}
