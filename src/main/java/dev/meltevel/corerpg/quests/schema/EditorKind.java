/*
 * Names the editor widgets a property type can ask for; each PropType fixes one at construction,
 * and PropTypes assigns these constants to the built-in handlers.
 */
package dev.meltevel.corerpg.quests.schema;

/**
 * The widget the editor screen uses for a property.
 */
public enum EditorKind {
    STRING,
    /** Multi-line: stored as a list of lines. */
    TEXT,
    INT,
    LONG,
    DOUBLE,
    BOOL,
    /** Backs onto a {@code StringRepresentable} enum. */
    ENUM,
    /**
     * A single id string; PropTypes.ID accepts an empty one.
     */
    ID_REF,
    /** A list of ids. */
    ID_LIST,
    /** Backs onto Identifier / Ref. */
    RESOURCE,
    ITEM_STACK,
    ITEM_LIST,
    ICON,
    COLOR,
    /** A list of plain values with no narrower kind. */
    STRING_LIST,
    /** A filter expression. */
    FILTER
}
