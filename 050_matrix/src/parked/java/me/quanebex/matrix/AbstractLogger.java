/*
 * Adapts a logging interface whose methods take a leading TreeNode to one whose methods do not.
 * Each node-taking overload of trace, debug, info, warn and error, and each node-taking level
 * check, ignores the node and passes the remaining arguments unchanged to the same-named method
 * without it. Those node-free methods are not defined here, so this class adds no level filtering
 * or formatting of its own. The name reported by toString comes from getName(), inherited through
 * NamedSerializable.
 */
package me.quanebex.matrix;

public abstract class AbstractLogger extends NamedSerializable implements LogSink {
    public void trace(TreeNode node, String format, Object... arguments) {
        trace(format, arguments);
    }

    public void debug(TreeNode node, String msg, Throwable t) {
        debug(msg, t);
    }

    /**
     * The node never affects the answer, so every node, including null, gets the same result as
     * the node-free check. The other isXxxEnabled overloads follow the same rule.
     */
    public boolean isDebugEnabled(TreeNode node) {
        return isDebugEnabled();
    }

    public void info(TreeNode node, String msg, Throwable t) {
        info(msg, t);
    }

    public void trace(TreeNode node, String format, Object arg) {
        trace(format, arg);
    }

    public void info(TreeNode node, String format, Object arg) {
        info(format, arg);
    }

    public void warn(TreeNode node, String format, Object arg1, Object arg2) {
        warn(format, arg1, arg2);
    }

    public boolean isInfoEnabled(TreeNode node) {
        return isInfoEnabled();
    }

    public void info(TreeNode node, String msg) {
        info(msg);
    }

    public boolean isWarnEnabled(TreeNode node) {
        return isWarnEnabled();
    }

    public boolean isErrorEnabled(TreeNode node) {
        return isErrorEnabled();
    }

    public void debug(TreeNode node, String format, Object arg) {
        debug(format, arg);
    }

    /**
     * The varargs array is forwarded as one array argument, so callers see the same argument list
     * they would get by calling the node-free overload directly.
     */
    public void debug(TreeNode node, String format, Object... arguments) {
        debug(format, arguments);
    }

    @Override
    public String toString() {
        // Uses the runtime class name from getClass(), so each subclass shows its own class in
        // this text without overriding toString.
        return getClass().getName() + StringDecoder.decode("") + getName() + StringDecoder.decode("");
    }

    public void trace(TreeNode node, String msg) {
        trace(msg);
    }

    public void warn(TreeNode node, String msg) {
        warn(msg);
    }

    public void trace(TreeNode node, String format, Object arg1, Object arg2) {
        trace(format, arg1, arg2);
    }

    public void info(TreeNode node, String format, Object... arguments) {
        info(format, arguments);
    }

    public void trace(TreeNode node, String msg, Throwable t) {
        trace(msg, t);
    }

    public void warn(TreeNode node, String msg, Throwable t) {
        warn(msg, t);
    }

    public void warn(TreeNode node, String format, Object... arguments) {
        warn(format, arguments);
    }

    public void error(TreeNode node, String format, Object... arguments) {
        error(format, arguments);
    }

    public void error(TreeNode node, String format, Object arg) {
        error(format, arg);
    }

    public void error(TreeNode node, String msg, Throwable t) {
        error(msg, t);
    }

    public void warn(TreeNode node, String format, Object arg) {
        warn(format, arg);
    }

    public void error(TreeNode node, String format, Object arg1, Object arg2) {
        error(format, arg1, arg2);
    }

    public void error(TreeNode node, String msg) {
        error(msg);
    }

    public void info(TreeNode node, String format, Object arg1, Object arg2) {
        info(format, arg1, arg2);
    }

    public void debug(TreeNode node, String msg) {
        debug(msg);
    }

    public void debug(TreeNode node, String format, Object arg1, Object arg2) {
        debug(format, arg1, arg2);
    }

    public boolean isTraceEnabled(TreeNode node) {
        return isTraceEnabled();
    }
}
