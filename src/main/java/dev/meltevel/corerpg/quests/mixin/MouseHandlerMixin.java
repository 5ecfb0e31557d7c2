/*
 * Gives the mouse wheel to vein mining: while the vein key is held in the world, a wheel turn
 * changes the vein shape through VeinClient.onScroll, and a turn it consumes never reaches the
 * hotbar. With a screen open the wheel stays the screen's.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.client.vein.VeinClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hooks the client's mouse-wheel handler so scrolling cycles the vein shape while vein mining. */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void corerpg$onScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (Minecraft.getInstance().gui.screen() == null && VeinClient.onScroll(yOffset)) {
            ci.cancel();
        }
    }
}
