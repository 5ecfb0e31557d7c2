/* Stand-in for the host's DamageSource: a plain replacement written from the mod's callers. */
package net.minecraft.world.damagesource;

public class DamageSource {
}
