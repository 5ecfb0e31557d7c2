/* Stand-in for the host (Minecraft): the item that places a block, written from the mod's callers. */
package net.minecraft.world.item;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    public Block getBlock() { return block; }

    /** Block items named like their block use the block's name. */
    @Override
    public String getDescriptionId() {
        Identifier self = BuiltInRegistries.ITEM.getKey(this);
        return self != null && self.equals(BuiltInRegistries.BLOCK.getKey(block)) ? block.getDescriptionId() : super.getDescriptionId();
    }

    /** Places the block against the clicked face (or into the clicked block when it is air or liquid). */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState there = level.getBlockState(pos);
        if (!(there.isAir() || !there.getFluidState().isEmpty())) pos = pos.relative(context.getClickedFace());
        BlockState target = level.getBlockState(pos);
        if (!(target.isAir() || !target.getFluidState().isEmpty()) || !level.isInWorldBounds(pos)) return InteractionResult.FAIL;
        if (!level.isClientSide()) {
            level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
            // A player placing it: the placed_block trigger sees the stack before one is used up.
            if (context.getPlayer() instanceof ServerPlayer player) CriteriaTriggers.PLACED_BLOCK.trigger(player, pos, context.getItemInHand().copy());
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
