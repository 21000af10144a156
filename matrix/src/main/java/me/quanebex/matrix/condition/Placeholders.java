package me.quanebex.matrix.condition;

import me.quanebex.matrix.condition.placeholders.Placeholder;
import me.quanebex.matrix.condition.placeholders.PlaceholderTimeOnline;

/**
 * The placeholders a conditional command's expression may hold.
 */
public enum Placeholders {
    TIME_ONLINE(new PlaceholderTimeOnline());

    private final Placeholder placeholder;

    Placeholders(Placeholder placeholder) {
        this.placeholder = placeholder;
    }

    public Placeholder getPlaceholder() {
        return placeholder;
    }
}
