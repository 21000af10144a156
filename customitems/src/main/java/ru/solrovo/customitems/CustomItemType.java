/*
 * Kinds of custom item; the manager falls back to DEFAULT and the listener branches on several of
 * the others.
 */
package ru.solrovo.customitems;

public enum CustomItemType {

    MELT, RADIUS, REGION, ENDERCHEST, RUNE, SWORD, COMPLECT, DEFAULT;

}
