package dev.meltevel.corerpg.quests.task;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

/** What a task sees of the player's progress. */
public interface TaskContext {
    /**
     * Owner of the progress being tracked, for tasks that need to inspect the player or world.
     */
    ServerPlayer player();

    /** Progress of the owning task. */
    long progress();

    void setProgress(long value);

    /**
     * Zero and negative amounts are ignored, so this method never lowers progress; only a direct
     * setProgress can.
     */
    default void addProgress(long amount) {
        if (amount > 0) {
            setProgress(progress() + amount);
        }
    }

    /** Active stages. */
    Set<String> stages();

    boolean isQuestCompleted(String questId);
}
