/*
 * Models a chapter-canvas node that points at a quest by id and borrows that quest's title and
 * icon when it has no own values. Shape and size resolve from the link, then the target quest,
 * then the chapter.
 */
package dev.meltevel.corerpg.quests.book;

import dev.meltevel.corerpg.quests.schema.Props;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A node on a chapter canvas that points at a quest; it takes its title and icon from the
 * target quest.
 */
public final class QuestLink extends QuestObject {

    /**
     * Back-reference set by QuestBook.rebuildIndex.
     */
    Chapter chapter;

    /** id of the linked quest */
    public String quest = "";

    public double x, y;
    /**
     * QuestShape.DEFAULT means no override.
     */
    public QuestShape shape = QuestShape.DEFAULT;
    /** 0 = inherit from the target quest (or the chapter), otherwise a relative size */
    public double size = 0;

    public QuestLink(Chapter chapter) {
        this.chapter = chapter;
    }

    @Override public ObjectKind kind() {
        return ObjectKind.LINK;
    }

    @Override public QuestBook book() {
        // A null chapter yields a null book, so target() returns null.
        return chapter == null ? null : chapter.book();
    }

    public Chapter chapter() {
        return chapter;
    }

    /** the quest this link points at, or null when it has no/unknown target */
    @Nullable
    public Quest target() {
        QuestBook book = book();
        // The target is looked up by id through the book index, so an unknown id or a non-quest
        // object gives null.
        return book == null ? null : book.quest(quest);
    }

    @Override protected Component defaultTitle() {
        Quest target = target();
        // A missing target shows the corerpg_quests.link.broken translation.
        return target == null ? Component.translatable("corerpg_quests.link.broken") : target.displayTitle();
    }

    @Override protected Icon defaultIcon() {
        Quest target = target();
        return target == null ? Icon.EMPTY : target.displayIcon();
    }

    @Override protected void defineProps(Props p) {
        // Only the target quest id and the appearance properties are registered here.
        p.category("general");
        p.id("quest", () -> quest, v -> quest = v);

        p.category("appearance");
        p.decimal("x", 0, -100000, 100000, () -> x, v -> x = v);
        p.decimal("y", 0, -100000, 100000, () -> y, v -> y = v);
        p.enumValue("shape", QuestShape.class, QuestShape.DEFAULT, () -> shape, v -> shape = v);
        p.decimal("size", 0, 0, 8, () -> size, v -> size = v);
    }

    /** link override → target quest → chapter default */
    public QuestShape effectiveShape() {
        if (shape != QuestShape.DEFAULT) {
            return shape;
        }
        Quest target = target();
        // Without an override, the shape comes from the target quest, or from the chapter when the
        // target is missing.
        return target != null ? target.effectiveShape() : chapter.effectiveShape();
    }

    /** link override → target quest → chapter default */
    public double effectiveSize() {
        if (size > 0) {
            return size;
        }
        Quest target = target();
        // Size 0 defers to the target quest's effective size, or to the chapter's quest size when
        // there is no target.
        return target != null ? target.effectiveSize() : chapter.effectiveQuestSize();
    }
}
