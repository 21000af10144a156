package welsara;

/**
 * What runs the commands of the plugin.
 */
interface Controller {
}
