/* Stand-in for the host (Minecraft): a bucket, empty or holding a fluid, written from the mod's callers. */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class BucketItem extends Item {
    /** The fluid held (Fluids.EMPTY for the empty bucket); read by the mod through an accessor mixin. */
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        // Only the fluid, the properties and the item's registration are kept; pour and scoop
        // sounds, game events and statistics are never produced here.
        super(properties);
        this.content = content;
    }

    /** Empty bucket: scoops the liquid source looked at. Full bucket: pours its fluid in front of the looked-at face. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        HitResult hit = player.pick(player.blockInteractionRange(), 1, content == Fluids.EMPTY);
        if (!(hit instanceof BlockHitResult bh) || hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        BlockPos pos = bh.getBlockPos();
        if (content == Fluids.EMPTY) {
            BlockState state = level.getBlockState(pos);
            // Only LiquidBlock blocks can be scooped here, unlike the game, which also takes water
            // out of waterlogged blocks and other pickup-able blocks such as powder snow.
            if (!(state.getBlock() instanceof LiquidBlock liquid)) return InteractionResult.FAIL;
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            ItemStack filled = new ItemStack(liquid.getFluid().getBucket());
            if (player.hasInfiniteMaterials()) {
                if (!player.getInventory().add(filled)) player.drop(filled, false, net.minecraft.util.Prediction.SERVER_ONLY);
            } else if (stack.getCount() == 1) {
                player.setItemInHand(hand, filled);
            } else {
                stack.shrink(1);
                if (!player.getInventory().add(filled)) player.drop(filled, false, net.minecraft.util.Prediction.SERVER_ONLY);
            }
            return InteractionResult.SUCCESS;
        }
        // Pouring needs air here, unlike the game, which also pours into replaceable blocks,
        // waterlogs fitting blocks, and makes water evaporate in the Nether.
        BlockPos place = level.getBlockState(pos).isAir() ? pos : pos.relative(bh.getDirection());
        if (!level.getBlockState(place).isAir()) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        level.setBlock(place, (content == Fluids.LAVA ? Blocks.LAVA : Blocks.WATER).defaultBlockState(), Block.UPDATE_ALL);
        if (!player.hasInfiniteMaterials()) player.setItemInHand(hand, new ItemStack(Items.BUCKET));
        return InteractionResult.SUCCESS;
    }
}
