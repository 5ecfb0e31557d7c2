/*
 * Completes a task when the player stands in a configured biome, or in any biome of a configured
 * tag. It has no triggers and relies on polling: each poll reads the biome at the player's block
 * position and sets progress to 1 on a match. The title shows either the tag id prefixed with # or
 * the biome's translated name.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;
import dev.meltevel.corerpg.quests.task.Ref;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

public class BiomeTask extends Task {

    /**
     * Defaults to plains; poll and defaultTitle both check for null, so a cleared reference leaves
     * the task unable to complete.
     */
    public Ref biome = new Ref(Identifier.withDefaultNamespace("plains"), false);

    @Override
    public TaskType<?> type() {
        return TaskTypes.BIOME;
    }

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        p.category("task");
        p.ref("biome", ResourceKind.BIOME, () -> biome, v -> biome = v);
    }

    @Override
    public boolean polls() {
        // Polling is this task's only way to make progress.
        return true;
    }

    @Override
    public void poll(TaskContext ctx) {
        // The registry key lets the Ref resolve its match against the biome registry; progress is
        // only ever set to 1 here, so leaving the biome later does not undo it.
        if (biome != null && biome.matches(
                ctx.player().level().getBiome(ctx.player().blockPosition()), Registries.BIOME)) {
            ctx.setProgress(1);
        }
    }

    @Override
    protected Component defaultTitle() {
        if (biome == null) return Component.translatable("corerpg_quests.task_type.corerpg_quests.biome");
        // Tags are shown as '#' plus the id; single biomes use the key biome.<namespace>.<path>,
        // so minecraft:plains becomes biome.minecraft.plains.
        Component name = biome.tag()
                ? Component.literal("#" + biome.id())
                : Component.translatable("biome." + biome.id().getNamespace() + "." + biome.id().getPath());
        return Component.translatable("corerpg_quests.task.biome.title", name);
    }

    @Override
    protected Icon defaultIcon() {
        return Icon.of(Items.OAK_SAPLING);
    }
}
