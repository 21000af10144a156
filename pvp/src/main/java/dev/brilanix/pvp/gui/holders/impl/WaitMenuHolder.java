/*
 * Subclass adding nothing to MenuHolder, giving wait-menu inventories their own holder type.
 */
package dev.brilanix.pvp.gui.holders.impl;

import dev.brilanix.pvp.gui.holders.MenuHolder;

import lombok.NonNull;

public class WaitMenuHolder extends MenuHolder {

    public WaitMenuHolder(@NonNull String title, int rows) {
        super(title, rows);
    }

}
