/* Stand-in for the host's Language: a plain replacement written from the mod's callers. */
package net.minecraft.locale;

public class Language {
}
