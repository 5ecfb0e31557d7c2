/*
 * Hooks ServerPlayerGameMode for block breaking and block right-clicks. Two injections bracket
 * destroyBlock. The HEAD one stores the state about to be destroyed in a unique field and notifies
 * VeinMining while the block is still in the world. The RETURN one reads that field back and fires
 * a BlockBreak event only when the break succeeded. useItemOn raises an InteractBlock event and
 * lets VeinMining take over the click.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;
import dev.meltevel.corerpg.quests.vein.VeinMining;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hooks block breaking and right-click interactions on the server for quest triggers and vein mining. */
@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeMixin {

    @Shadow @Final protected ServerPlayer player;
    @Shadow protected ServerLevel level;

    /**
     * Holds the state from the HEAD injection of destroyBlock until its RETURN injection; it is
     * null outside that call.
     */
    @Unique private BlockState corerpg$breaking;

    /** Captures the state being destroyed before the block is removed, for the block-break trigger. */
    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void corerpg$beforeDestroy(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        BlockState state = this.level.getBlockState(pos);
        this.corerpg$breaking = state;
        // Notify vein mining while the block still exists.
        if (!state.isAir()) {
            VeinMining.onBlockBreak(this.player, pos, state);
        }
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void corerpg$afterDestroy(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        BlockState state = this.corerpg$breaking;
        // Reset at once so a stale state can never be reused by a later break.
        this.corerpg$breaking = null;
        if (cir.getReturnValueZ() && state != null && !state.isAir()) {
            // The main-hand item is read after destroyBlock has run, so the event sees the tool as
            // it is after the break.
            CommonEvents.trigger(this.player, new TriggerEvent.BlockBreak(state, pos.immutable(), this.player.getMainHandItem().copy()));
        }
    }

    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void corerpg$useItemOn(
            ServerPlayer user,
            Level world,
            ItemStack stack,
            InteractionHand hand,
            BlockHitResult hit,
            CallbackInfoReturnable<InteractionResult> cir) {
        // right-clicking a block with the main hand
        if (hand == InteractionHand.MAIN_HAND) {
            // The block state and a copy of the held stack are taken before vanilla handles the
            // click, so the event fires even if the click ends up doing nothing.
            CommonEvents.trigger(user, new TriggerEvent.InteractBlock(world.getBlockState(hit.getBlockPos()), hit.getBlockPos().immutable(), stack.copy()));
        }
        // vein mining may handle the click; if so, report success
        if (VeinMining.onUseBlock(user, hand, hit)) {
            // Setting a return value on this cancellable injection ends vanilla useItemOn with
            // SUCCESS, so the normal block or item use is skipped for clicks VeinMining handled.
            cir.setReturnValue(InteractionResult.SUCCESS);
        }
    }
}
