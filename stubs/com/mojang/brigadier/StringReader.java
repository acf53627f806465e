// Stand-in for Brigadier's StringReader (not the real library): reads a command word by word.
package com.mojang.brigadier;

import java.util.function.Function;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    /** Everything up to the next space. */
    public String readUnquotedString() {
        // Every character up to a space counts here, where Brigadier's reader stops at the first
        // character that is not a letter, digit, _, -, . or +.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    /** A "quoted string" (with \" and \\ escapes) or a single word. */
    public String readString() throws CommandSyntaxException {
        // Only a double quote opens a quoted string in this stub; Brigadier also accepts single
        // quotes.
        if (!canRead() || peek() != '"') return readUnquotedString();
        skip();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '"') return out.toString();
            if (c == '\\' && canRead()) c = string.charAt(cursor++);
            out.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }

    public int readInt() throws CommandSyntaxException {
        return readNumber(Integer::parseInt, "integer");
    }

    public long readLong() throws CommandSyntaxException {
        return readNumber(Long::parseLong, "long");
    }

    private <T> T readNumber(Function<String, T> parse, String kind) throws CommandSyntaxException {
        String word = readUnquotedString();
        try {
            return parse.apply(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid " + kind + " '" + word + "'");
        }
    }
}
