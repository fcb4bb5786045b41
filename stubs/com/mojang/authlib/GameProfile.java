// Stand-in for authlib's com.mojang.authlib.GameProfile (a player's id and name); not served, so written here from the mod's calls.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
