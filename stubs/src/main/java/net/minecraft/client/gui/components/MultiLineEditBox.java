/* Stand-in for the host's MultiLineEditBox: a plain replacement written from the mod's callers. */
package net.minecraft.client.gui.components;

public class MultiLineEditBox {
}
