/* Stand-in for the host (Minecraft): a value with a stable lower-case name for saving. */
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
