/*
 * The Platform services on NeoForge: loader facts from ModList / FMLEnvironment / FMLPaths,
 * payloads through PacketDistributor and ClientPacketDistributor. Building it fails unless
 * NeoForge is the running loader, so Services skips it under Fabric.
 */
package dev.meltevel.corerpg.quests.neoforge;

import dev.meltevel.corerpg.quests.platform.Platform;

import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** NeoForge implementation of {@link Platform}, found through ServiceLoader. */
public final class NeoForgePlatform implements Platform {

    public NeoForgePlatform() {
        // ModList exists only once NeoForge has loaded the mods.
        if (ModList.get() == null) {
            throw new IllegalStateException("NeoForge is not the running loader");
        }
    }

    @Override
    public String loaderName() {
        return "neoforge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return !FMLEnvironment.isProduction();
    }

    @Override
    public boolean isPhysicalClient() {
        return FMLEnvironment.getDist().isClient();
    }

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }

    @Override
    public boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.hasChannel(player, type);
    }
}
