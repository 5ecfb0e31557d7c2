/*
 * Gathers vein-mined drops: while VeinMining breaks a queued vein with gather_drops on, it names
 * the origin as the gather position, and every stack a block pops in that time spawns there
 * instead of at its own block. Outside a vein the position is null and drops stay where they are.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.vein.VeinMining;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Moves the stacks {@link Block#popResource} spawns to {@link VeinMining#gatherPosition()}, when set. */
@Mixin(Block.class)
public abstract class BlockMixin {

    @ModifyVariable(
            method = "popResource(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At("HEAD"), argsOnly = true)
    private static BlockPos corerpg$gatherDrops(BlockPos pos) {
        BlockPos gather = VeinMining.gatherPosition();
        return gather != null ? gather : pos;
    }
}
