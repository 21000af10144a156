/*
 * Value key that compares label, array contents and flag, so separately built equal keys match.
 */
package me.quanebex.matrix;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@AllArgsConstructor
public class LookupKey {
    private String label;
    private int[] values = new int[1];
    private boolean enabled;
}
