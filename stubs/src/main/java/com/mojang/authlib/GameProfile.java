/* Stand-in for the host (Mojang authlib): a player's id and name, written from the mod's callers. */
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
