/*
 * Base for counted tasks about a block, adding an optional block reference and the helpers
 * subclasses use to match, name and draw it. A null reference means any block, and every helper
 * handles that case.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;
import dev.meltevel.corerpg.quests.task.Ref;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockTask extends CountTask {

    public Ref block = null;

    @Override
    protected void defineTaskProps(Props p) {
        p.ref("block", ResourceKind.BLOCK, () -> block, v -> block = v);
    }

    public boolean matches(BlockState state) {
        // With no reference set, every block state matches.
        return block == null || block.matches(state);
    }

    protected Component blockName() {
        if (block == null) return Component.translatable("corerpg_quests.any_block");
        net.minecraft.world.level.block.Block b = block.block();
        // When block() yields no block, the Ref's string form is shown instead.
        return b != null ? b.getName() : Component.literal(block.toString());
    }

    protected Icon blockIcon(Icon fallback) {
        net.minecraft.world.level.block.Block b = block == null ? null : block.block();
        // Blocks with no item form map to air, so those, like a null or unresolved reference, fall
        // back to the caller's icon.
        if (b != null && b.asItem() != Items.AIR) return Icon.of(b.asItem());
        return fallback;
    }
}
