/*
 * Parses and evaluates a one-number test written as an operator and value, a two-number range or a
 * bare number, with an optional trailing % that is only remembered, not applied. parse turns the
 * argument text into an instance, test checks a number against it, and toString writes it back in
 * the same syntax.
 */
package dev.meltevel.corerpg.quests.filter;

import java.util.Locale;

/**
 * A small numeric test such as {@code >=4}, {@code <25%}, {@code =10},
 * {@code 2..5} or the bare {@code 3} (shorthand for {@code =3}). The same
 * vocabulary is used by {@code food}, {@code durability}, {@code stack_size},
 * {@code max_stack} and {@code enchant}.
 *
 * <p>{@code percent} says whether the value was written with a % sign; it is
 * kept so {@link #toString()} can write it back.
 */
public record Comparison(Op op, double value, double max, boolean percent) {

    /**
     * Each constant carries the text that parse matches and toString prints back.
     */
    public enum Op {
        EQ("="), NE("!="), LT("<"), LE("<="), GT(">"), GE(">="), RANGE("..");

        final String symbol;

        Op(String symbol) {
            this.symbol = symbol;
        }
    }

    public boolean test(double v) {
        return switch (op) {
            case EQ -> v == value;
            case NE -> v != value;
            case LT -> v < value;
            case LE -> v <= value;
            case GT -> v > value;
            case GE -> v >= value;
            // Both ends are inclusive; parse has already ordered them, so value is never above
            // max.
            case RANGE -> v >= value && v <= max;
        };
    }

    /** Parses the argument of a comparison function; {@code position} locates errors. */
    public static Comparison parse(String text, int position) {
        // All spaces are removed, so "> = 4" reads the same as ">=4".
        String s = text.trim().replace(" ", "");
        boolean percent = s.endsWith("%");
        // The % only sets the flag: "<25%" becomes LT with value 25 and percent true, and test
        // still compares against 25.
        if (percent) s = s.substring(0, s.length() - 1);
        try {
            int range = s.indexOf("..");
            // Requiring an index above zero means a leading "..", as in "..5", is not taken as a
            // range and ends in the error below.
            if (range > 0) {
                double a = Double.parseDouble(s.substring(0, range));
                double b = Double.parseDouble(s.substring(range + 2));
                // Ends are sorted, so "5..2" is stored as value 2 and max 5 and test(3) is true.
                return new Comparison(Op.RANGE, Math.min(a, b), Math.max(a, b), percent);
            }
            // Longest operators first: "<=" before "<".
            for (Op op : new Op[]{Op.NE, Op.LE, Op.GE, Op.LT, Op.GT}) {
                if (s.startsWith(op.symbol)) {
                    return new Comparison(op, Double.parseDouble(s.substring(op.symbol.length())), 0, percent);
                }
            }
            // "==" must be checked before "=", or "==5" would leave "=5" for parseDouble and fail.
            if (s.startsWith("==")) {
                return new Comparison(Op.EQ, Double.parseDouble(s.substring(2)), 0, percent);
            }
            if (s.startsWith("=")) {
                return new Comparison(Op.EQ, Double.parseDouble(s.substring(1)), 0, percent);
            }
            // Bare number.
            return new Comparison(Op.EQ, Double.parseDouble(s), 0, percent);
        } catch (NumberFormatException e) {
            // Any unparsable number, in any branch, ends here; the message shows the trimmed
            // original text and the error points at the caller's position.
            throw new FilterException(
                    "Expected a comparison like >=4, <10, 2..5 but got '" + text.trim() + "'", position);
        }
    }

    private static String num(double v) {
        // Whole numbers print without a decimal part, so 4.0 gives "4" while 2.5 gives "2.5".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%s", v);
    }

    @Override
    public String toString() {
        String p = percent ? "%" : "";
        // A range prints as "2..5" with % after the upper end; every other op prints as its symbol
        // then the value, so a bare "3" comes back as "=3".
        return op == Op.RANGE ? num(value) + ".." + num(max) + p : op.symbol + num(value) + p;
    }
}
