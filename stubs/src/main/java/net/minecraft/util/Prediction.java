/* Stand-in for the host's Prediction: a plain replacement written from the mod's callers. */
package net.minecraft.util;

public class Prediction {
}
