/*
 * Lists the kinds of resource a property can hold, each marked as a tag kind or not. ResourceType
 * writes values of the tag kinds with a leading '#'.
 */
package dev.meltevel.corerpg.quests.schema;

/** What a resource property accepts. */
public enum ResourceKind {
    ANY(false),
    ITEM(false),
    BLOCK(false),
    FLUID(false),
    ENTITY(false),
    BIOME(false),
    DIMENSION(false),
    STRUCTURE(false),
    ADVANCEMENT(false),
    STAT(false),
    LOOT_TABLE(false),
    SOUND(false),
    TEXTURE(false),
    ITEM_TAG(true),
    BLOCK_TAG(true),
    ENTITY_TAG(true),
    BIOME_TAG(true),
    STRUCTURE_TAG(true);

    /** Whether values of this kind are tags, written with a leading {@code #}. */
    public final boolean tag;

    ResourceKind(boolean tag) {
        this.tag = tag;
    }
}
