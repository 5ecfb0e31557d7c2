/*
 * Declares the services that differ between mod loaders: the loader's name, checks for other mods,
 * whether this is a development environment or a physical client, the config directory, and
 * sending payloads in both directions.
 */
package dev.meltevel.corerpg.quests.platform;

import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loader-specific services: loader introspection, client detection, paths, and networking.
 */
public interface Platform {

    String loaderName();

    boolean isModLoaded(String modId);

    boolean isDevelopmentEnvironment();

    boolean isPhysicalClient();

    Path configDir();

    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    void sendToServer(CustomPacketPayload payload);

    /**
     * Lets a caller find out, before calling sendToPlayer, whether that player's connection
     * accepts payloads of this type.
     */
    boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type);

}
