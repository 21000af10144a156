/*
 * A BaseCommand fixed to RequestType.DEFAULT, inheriting its empty execute.
 */
package me.quanebex.matrix;

public class DefaultRequest extends BaseCommand{
    public DefaultRequest() {
        super(RequestType.DEFAULT);
    }
}
