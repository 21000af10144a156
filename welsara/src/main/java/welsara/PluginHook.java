/*
 * Subtype of Hook that declares no methods of its own.
 */
package welsara;

interface PluginHook extends Hook {
}
