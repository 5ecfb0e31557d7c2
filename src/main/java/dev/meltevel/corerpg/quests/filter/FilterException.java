/*
 * An unchecked failure while parsing or checking a filter expression. It carries the character
 * position where the problem was found, so the editor can point at it; getMessage gives the
 * message alone, without the position.
 */
package dev.meltevel.corerpg.quests.filter;

/** A syntax or validation problem in a filter expression, at a character position. */
public class FilterException extends RuntimeException {

    private final int position;

    public FilterException(String message, int position) {
        super(message);
        this.position = position;
    }

    /** The index in the expression where the problem starts. */
    public int position() {
        return position;
    }
}
