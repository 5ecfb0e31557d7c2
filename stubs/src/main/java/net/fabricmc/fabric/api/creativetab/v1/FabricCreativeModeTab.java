/* Stand-in for the host's FabricCreativeModeTab: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.creativetab.v1;

public class FabricCreativeModeTab {
}
