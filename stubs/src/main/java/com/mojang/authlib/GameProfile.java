// Stand-in for Mojang's authlib (com.mojang.authlib.GameProfile): a player's account profile. Only named, by the
// constructors of the anti-cheat's fake players; nothing makes one here.
package com.mojang.authlib;

public class GameProfile {
}
