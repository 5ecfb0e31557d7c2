/*
 * Completes when the player stands inside a piece of the configured structure. Each poll reads the
 * player's block position and looks up the structure registry from the level's registry access. It
 * then asks the structure manager whether that position lies in a piece of a matching structure,
 * taken either as a structure tag or as a single id. A match sets progress to 1, and nothing ever
 * resets it, so leaving the structure afterwards keeps the task complete.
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

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Stand inside a structure. */
public class StructureTask extends Task {
    public Ref structure = new Ref(Identifier.withDefaultNamespace("village_plains"), false);

    @Override public TaskType<?> type() { return TaskTypes.STRUCTURE; }

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        p.category("task");
        p.ref("structure", ResourceKind.STRUCTURE, () -> structure, v -> structure = v);
    }

    @Override public boolean polls() { return true; }

    @Override
    public void poll(TaskContext ctx) {
        // A null Ref turns polling off.
        if (structure == null) return;
        ServerLevel level = ctx.player().level();
        BlockPos pos = ctx.player().blockPosition();
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        // The tag flag means the id names a structure tag rather than a single structure.
        if (structure.tag()) {
            TagKey<Structure> key = TagKey.create(Registries.STRUCTURE, structure.id());
            // An unknown tag stops the poll before any query is made with it.
            if (registry.get(key).isEmpty()) return;
            // Requires the position to lie in one of the structure's pieces, not just near it.
            if (level.structureManager().getStructureWithPieceAt(pos, key).isValid()) ctx.setProgress(1);
        } else {
            // An unregistered id gives an empty Optional, so the poll adds no progress.
            Optional<Holder.Reference<Structure>> s = registry.get(structure.id());
            // HolderSet.direct wraps the single holder so it can use the same lookup as the tag
            // case.
            if (s.isPresent() && level.structureManager().getStructureWithPieceAt(pos, HolderSet.direct(s.get())).isValid()) ctx.setProgress(1);
        }
    }

    @Override
    protected Component defaultTitle() {
        return Component.translatable("corerpg_quests.task.structure.title", Component.literal(structure == null ? "?" : structure.toString()));
    }

    @Override protected Icon defaultIcon() { return Icon.of(Items.FILLED_MAP); }
}
