// Stand-in for authlib's GameProfile (not the real library): a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
