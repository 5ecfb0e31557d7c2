/*
 * A task completed by hand: it allows submission, and submitting sets progress to 1, shown under a
 * check label.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import net.minecraft.network.chat.Component;

public class CheckmarkTask extends Task {

    @Override
    public TaskType<?> type() {
        return TaskTypes.CHECKMARK;
    }

    @Override
    public boolean canSubmit() {
        return true;
    }

    @Override
    public void submit(TaskContext ctx) {
        // Submitting again sets 1 again, so repeats change nothing.
        ctx.setProgress(1);
    }

    @Override
    public Component submitLabel() {
        return Component.translatable("corerpg_quests.task.check");
    }
}
