/*
 * Describes one kind of task by its id, a factory for new instances and an icon supplier. It
 * derives the short JSON token and the translation key from the id.
 */
package dev.meltevel.corerpg.quests.task;

import dev.meltevel.corerpg.quests.book.Icon;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * A kind of task.
 *
 * <p>Serialized by short name ({@code kill}, not {@code corerpg_quests:kill}): inside the quests
 * namespace the prefix is dropped. A task type from another namespace keeps its full id.
 */
public final class TaskType<T extends Task> {
    private final Identifier id;
    private final Supplier<T> factory;
    /** Resolved lazily on first use. */
    private final Supplier<Icon> icon;

    /**
     * Filled on the first icon() call. If the supplier returns null, it is called again on each
     * later call.
     */
    private Icon cachedIcon;

    public TaskType(Identifier id, Supplier<T> factory, Supplier<Icon> icon) {
        this.id = id;
        this.factory = factory;
        this.icon = icon;
    }

    public Identifier id() {
        return id;
    }

    public String shortId() {
        // "corerpg_quests:kill" becomes "kill", while "othermod:dig" stays "othermod:dig" because
        // it lies outside the quests namespace.
        return id.getNamespace().equals("corerpg_quests") ? id.getPath() : id.toString();
    }

    public T create() {
        return factory.get();
    }

    public Icon icon() {
        if (cachedIcon == null) {
            cachedIcon = icon.get();
        }
        return cachedIcon;
    }

    public String translationKey() {
        // The namespace is always included, so "corerpg_quests:kill" gives
        // "corerpg_quests.task_type.corerpg_quests.kill".
        return "corerpg_quests.task_type." + id.getNamespace() + "." + id.getPath();
    }
}
