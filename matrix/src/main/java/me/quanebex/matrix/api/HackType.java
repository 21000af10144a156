package me.quanebex.matrix.api;

/**
 * The kinds of cheat the API and its events name; one for each check type of the plug-in.
 */
public enum HackType {
    MOVE,
    BLOCK,
    INTERACT,
    KILLAURA,
    VELOCITY,
    PHASE,
    BADPACKETS,
    ELYTRA,
    SCAFFOLD,
    HITBOX,
    VEHICLE,
    DELAY
}
