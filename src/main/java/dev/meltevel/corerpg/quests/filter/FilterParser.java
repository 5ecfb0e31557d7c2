/*
 * Parses a filter string into a tree of Arg values using a recursive-descent parser, reading the
 * input through a single cursor, pos, that every step moves forward. parse reads exactly one
 * top-level argument, rejects anything after it other than whitespace, and then gives the tree to
 * FilterTypes.toFilter, which gives it meaning. Arg records keep the offset where each one starts,
 * so later checks can report an error at the right place.
 */
package dev.meltevel.corerpg.quests.filter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Parses the filter grammar into an {@link ItemFilter} tree.
 *
 * <p>The language is built from two kinds of expressions:
 * <ul>
 *   <li><b>Atoms</b> – a bare word ({@code iron_ingot}, {@code egg}), a {@code #tag},
 *       an {@code @mod} id or a quoted {@code "Item Name"}.</li>
 *   <li><b>Calls</b> – {@code name(arguments...)}, e.g. {@code any(mod(create), tag(c:eggs))}.</li>
 * </ul>
 *
 * <p>Bare atoms may not contain {@code ( ) ,}.
 */
public final class FilterParser {

    private final String input;
    /**
     * Index of the next unread character; helpers leave it just past whatever they consumed.
     */
    private int pos;

    /** A parsed-but-not-yet-interpreted expression. The meaning belongs to {@link FilterTypes}. */
    public sealed interface Arg permits Arg.Call, Arg.Atom, Arg.Str {

        /** Source offset, so type-specific errors can point at the right place. */
        int position();

        /**
         * The name is kept as written; the lookup that ignores case happens in FilterTypes.
         */
        record Call(String name, List<Arg> args, int position) implements Arg {
        }

        /** A bare word: an id, a {@code #tag}, an {@code @mod}. */
        record Atom(String text, int position) implements Arg {
        }

        /** A quoted literal, used for names, patterns and anything with spaces in it. */
        record Str(String text, int position) implements Arg {
        }
    }

    private FilterParser(String input) {
        this.input = input;
    }

    /**
     * Parses a single filter expression.
     *
     * @throws FilterException for any syntax or validation problem
     */
    public static ItemFilter parse(String expression) {
        if (expression == null || expression.isBlank()) {
            throw new FilterException("The filter is empty", 0);
        }
        FilterParser parser = new FilterParser(expression);
        Arg arg = parser.parseArg();
        parser.skipWhitespace();
        // Leftover text is an error: for "a, b" the atom "a" stops at the comma, and the comma is
        // reported here.
        if (parser.pos < parser.input.length()) {
            throw new FilterException(
                    "Unexpected '" + parser.input.charAt(parser.pos)
                            + "'; combine several filters with any(...) or all(...)",
                    parser.pos);
        }
        return FilterTypes.toFilter(arg);
    }

    /** Same as {@link #parse(String)}, but returns the error message instead of throwing. */
    @Nullable
    public static String validate(String expression) {
        try {
            parse(expression);
            return null;
        } catch (FilterException e) {
            return e.getMessage();
        }
    }

    private void skipWhitespace() {
        while (pos < input.length() && Character.isWhitespace(input.charAt(pos))) pos++;
    }

    /**
     * Chooses between a quoted string, a call and a bare atom by looking at the first character
     * after whitespace. Calls recurse into this method once for each argument.
     */
    private Arg parseArg() {
        skipWhitespace();
        if (pos >= input.length()) {
            throw new FilterException("Expected a filter", pos);
        }
        int start = pos;
        char c = input.charAt(pos);

        if (c == '"' || c == '\'') {
            return new Arg.Str(parseString(c), start);
        }

        // A call is a name directly followed by '(' (whitespace in between allowed).
        int nameEnd = pos;
        while (nameEnd < input.length() && isNameChar(input.charAt(nameEnd))) nameEnd++;
        int after = nameEnd;
        while (after < input.length() && Character.isWhitespace(input.charAt(after))) after++;
        // Only letters, digits and underscores count for a call name, so "minecraft:diamond(x)" is
        // not a call: the atom below stops at '(' and parse then rejects the '('.
        if (nameEnd > pos && after < input.length() && input.charAt(after) == '(') {
            String name = input.substring(pos, nameEnd);
            // The cursor moves past the '(' only after a call is confirmed; otherwise it is still
            // at the start, ready for the atom branch.
            pos = after + 1;
            List<Arg> args = new ArrayList<>();
            skipWhitespace();
            // Empty argument list, possibly with whitespace inside the parens.
            if (pos < input.length() && input.charAt(pos) == ')') {
                pos++;
                return new Arg.Call(name, args, start);
            }
            while (true) {
                args.add(parseArg());
                skipWhitespace();
                if (pos >= input.length()) {
                    // An unclosed call is reported at the position where the call starts, not at
                    // the end of the input.
                    throw new FilterException("Missing ')' to close " + name + "(", start);
                }
                char next = input.charAt(pos);
                if (next == ',') {
                    pos++;
                } else if (next == ')') {
                    pos++;
                    break;
                } else {
                    throw new FilterException("Expected ',' or ')' but found '" + next + "'", pos);
                }
            }
            return new Arg.Call(name, args, start);
        }

        // Otherwise: a bare atom – everything up to the next terminator.
        StringBuilder atom = new StringBuilder();
        // An atom may hold spaces and quotes, and it runs up to the next ',', '(' or ')'; for
        // example "iron ingot" becomes one atom, which later fails as an id.
        while (pos < input.length()) {
            char ch = input.charAt(pos);
            if (ch == ',' || ch == ')' || ch == '(') break;
            atom.append(ch);
            pos++;
        }
        String text = atom.toString().trim();
        // An empty argument, as in "any(a,,b)" or "any(a,)", ends up here.
        if (text.isEmpty()) {
            throw new FilterException("Expected a filter", start);
        }
        return new Arg.Atom(text, start);
    }

    /**
     * Either kind of quote may open a string and only the same kind closes it. A backslash makes
     * the next character literal, so \" gives " and \\ gives \.
     */
    private String parseString(char quote) {
        int start = pos;
        pos++; // opening quote
        StringBuilder out = new StringBuilder();
        while (pos < input.length()) {
            char c = input.charAt(pos++);
            if (c == '\\' && pos < input.length()) {
                out.append(input.charAt(pos++));
                continue;
            }
            if (c == quote) {
                return out.toString();
            }
            out.append(c);
        }
        // The error points at the opening quote. A backslash as the very last character is kept as
        // itself and then ends here too.
        throw new FilterException("Unclosed string", start);
    }

    private static boolean isNameChar(char c) {
        return c == '_' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    /** Quotes a literal for use inside a filter string. */
    public static String quote(String value) {
        // Escapes backslashes first and quotes second, so parseString reads the result back to
        // exactly the original value.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
