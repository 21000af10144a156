/*
 * Range values with label and key, readable only through getters; equality falls back to identity.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class RangeSnapshot {
    private Double min;
    private Double mid;
    private Double max;
    private String label;
    private LookupKey key;
}
