/*
 * Value key: Lombok generates a four-argument constructor and equality over name, ordinal, size
 * and timestamp.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;

@EqualsAndHashCode
@RequiredArgsConstructor
public class SessionKey {
    private final String name;
    private final int ordinal;
    private final int size;
    private final long timestamp;
}
