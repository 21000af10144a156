/*
 * Subclass adding nothing to MenuHolder, giving main-menu inventories their own holder type.
 */
package dev.brilanix.pvp.gui.holders.impl;

import dev.brilanix.pvp.gui.holders.MenuHolder;

import lombok.NonNull;

public class MainMenuHolder extends MenuHolder {

    public MainMenuHolder(@NonNull String title, int rows) {
        super(title, rows);
    }

}
