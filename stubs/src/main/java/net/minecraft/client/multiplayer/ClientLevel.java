/* Stand-in for the host's (Minecraft) ClientLevel: the client's side of a dimension. The stand-in client sees the
 * integrated server's level itself, so this view reads the blocks from there; it is what code run on the client's
 * side (an item's use, e.g.) is handed, and it says isClientSide(). */
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(server.dimension(), server.registryAccess(), true);
        this.server = server;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }
}
