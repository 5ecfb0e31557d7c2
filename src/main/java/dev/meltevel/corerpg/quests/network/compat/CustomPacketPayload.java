/*
 * A payload reports a Type whose id is the key used to find its handler.
 */
package dev.meltevel.corerpg.quests.network.compat;

import net.minecraft.resources.ResourceLocation;

/**
 * A network payload identified by its {@link Type}.
 */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
