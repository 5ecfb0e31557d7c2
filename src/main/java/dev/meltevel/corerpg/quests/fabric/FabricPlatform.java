/*
 * The Platform services on Fabric: loader facts from FabricLoader, payloads through Fabric API's
 * ServerPlayNetworking / ClientPlayNetworking. Building it fails unless Fabric is the running
 * loader, so Services skips it under NeoForge.
 */
package dev.meltevel.corerpg.quests.fabric;

import dev.meltevel.corerpg.quests.platform.Platform;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Fabric implementation of {@link Platform}, found through ServiceLoader. */
public final class FabricPlatform implements Platform {
    // getInstance() throws when Fabric is not running, which makes this provider unusable there.
    private final FabricLoader loader = FabricLoader.getInstance();

    public FabricPlatform() {
    }

    @Override
    public String loaderName() {
        return "fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return loader.isModLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return loader.isDevelopmentEnvironment();
    }

    @Override
    public boolean isPhysicalClient() {
        return loader.getEnvironmentType() == EnvType.CLIENT;
    }

    @Override
    public Path configDir() {
        return loader.getConfigDir();
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    @Override
    public boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ServerPlayNetworking.canSend(player, type);
    }
}
