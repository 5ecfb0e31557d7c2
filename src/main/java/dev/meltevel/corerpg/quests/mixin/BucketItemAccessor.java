/*
 * Mixin accessor that exposes the private content field of BucketItem, so other code can read
 * which fluid a bucket holds.
 */
package dev.meltevel.corerpg.quests.mixin;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access to {@link BucketItem}'s {@code content} field, the fluid the bucket holds. */
@Mixin(BucketItem.class)
public interface BucketItemAccessor {

    @Accessor("content")
    Fluid corerpg$getContent();
}
