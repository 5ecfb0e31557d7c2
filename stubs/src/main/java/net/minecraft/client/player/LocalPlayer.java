/* Stand-in for the host's (Minecraft) LocalPlayer, written from the mod's callers. It stands for the client's server
 * player in the same JVM: inventory and equipment are the server player's, position follows it each tick, and turning
 * turns both. Sounds go to the client's SoundManager. */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public final ClientPacketListener connection;
    private final ServerPlayer server;

    public LocalPlayer(ClientPacketListener connection) {
        super(connection.serverPlayer().level(), connection.serverPlayer().getGameProfile());
        this.connection = connection;
        this.server = connection.serverPlayer();
        follow();
    }

    /** Takes the server player's place, turn and level. */
    public void follow() {
        setLevel(server.level());
        setPos(server.position());
        super.setYRot(server.getYRot());
        super.setXRot(server.getXRot());
    }

    @Override public Inventory getInventory() { return server.getInventory(); }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return server.getItemBySlot(slot); }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { server.setItemSlot(slot, stack); }
    @Override public boolean isCreative() { return server.isCreative(); }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        server.setYRot(yRot);
    }

    @Override
    public void setXRot(float xRot) {
        super.setXRot(xRot);
        server.setXRot(xRot);
    }

    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, volume, pitch));
    }
}
