/*
 * Lists the event kinds a task can subscribe to; each TriggerEvent record returns exactly one of
 * them.
 */
package dev.meltevel.corerpg.quests.task;

/** Kinds of trigger events a task can subscribe to. */
public enum TriggerKind {
    /**
     * Subscriptions are compared by constant, so a new TriggerEvent record needs its own constant
     * here.
     */
    BLOCK_BREAK,
    BLOCK_PLACE,
    KILL,
    CRAFT,
    CONSUME,
    FISH,
    TRADE,
    BREED,
    TAME,
    ENCHANT,
    ADVANCEMENT,
    DIMENSION,
    INTERACT_BLOCK,
    INTERACT_ENTITY,
    /** Inventory contents changed. */
    INVENTORY,
    /** A stage was added or removed. */
    STAGE,
    /** A custom event identified by key. */
    CUSTOM
}
