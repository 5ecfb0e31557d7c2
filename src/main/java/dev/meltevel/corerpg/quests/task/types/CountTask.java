/*
 * Base for tasks whose goal is a count: the configured value becomes maxProgress, and subclasses
 * add their own properties between the category header and the value field.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.task.Task;

/** Counter-style tasks with a configurable {@code value} as the required progress. */
public abstract class CountTask extends Task {

    public long value = 1;

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        p.category("task");
        defineTaskProps(p);
        // Bounded from 1 to Long.MAX_VALUE >> 1 (half the long range), so a zero or negative goal
        // cannot be set through props.
        p.longValue("value", 1, 1, Long.MAX_VALUE >> 1, () -> value, v -> value = v);
    }

    /** Subclass-specific properties, emitted after the "task" category header. */
    protected abstract void defineTaskProps(Props p);

    @Override
    public long maxProgress() {
        return value;
    }
}
