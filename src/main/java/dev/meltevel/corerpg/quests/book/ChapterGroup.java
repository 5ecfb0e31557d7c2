/*
 * Groups chapters within a book and adds one setting, whether the group starts collapsed, on top
 * of the base properties. When no title is set it uses a translatable group label.
 */
package dev.meltevel.corerpg.quests.book;

import dev.meltevel.corerpg.quests.schema.Props;

import net.minecraft.network.chat.Component;

/**
 * A container for chapters.
 */
public final class ChapterGroup extends QuestObject {
    QuestBook book;

    public boolean collapsedByDefault = false;

    public ChapterGroup(QuestBook book) {
        this.book = book;
    }

    @Override
    public ObjectKind kind() {
        return ObjectKind.GROUP;
    }

    @Override
    public QuestBook book() {
        return book;
    }

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        // Registered after the base-class properties, with false as its default.
        p.bool("collapsed_by_default", false, () -> collapsedByDefault, v -> collapsedByDefault = v);
    }

    @Override
    protected Component defaultTitle() {
        return Component.translatable("corerpg_quests.group");
    }
}
