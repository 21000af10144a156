/*
 * Resolves every input string to ResolveResults.DEFAULT, ignoring the argument.
 */
package me.quanebex.matrix;

public class ResolverImpl implements Resolver {
    @Override
    public ResolveResult open(String s) {
        return ResolveResults.DEFAULT;
    }
}
