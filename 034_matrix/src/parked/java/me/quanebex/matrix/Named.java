package me.quanebex.matrix;

public interface Named extends StringTable {
    String getName();
}
