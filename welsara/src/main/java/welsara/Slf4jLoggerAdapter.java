/*
 * Adapts an SLF4J logger to the java.util.logging.Logger type by overriding Logger methods. The
 * plain-string level methods forward to the delegate: info to info, warning and warn to warn,
 * severe to error, and fine and finer to trace. The finest methods drop their input. log(Level,
 * String) chooses among these by comparing the level's name with two names decoded into a static
 * array when the class loads, and uses info when neither matches. Handler, filter, level, parent
 * and resource bundle methods throw UnsupportedOperationException, as do most other logging
 * overloads, so callers must stick to the forwarding methods.
 */
package welsara;

import java.util.ResourceBundle;
import java.util.function.Supplier;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

@TypeFlag(value = 2)
public class Slf4jLoggerAdapter extends Logger {
	
	/**
	 * A null level fails at getName with NullPointerException. An unmatched name, or one whose
	 * hash matches a case without being equal to that name, leaves b at -1 and is sent to info.
	 */
	public void log(final Level level, final String s) {
		final String name = level.getName();
        byte b = -1;
        // The hash only narrows the choice; the equals check that follows confirms the match, so a
        // different name with the same hash code does not take that branch.
        switch (name.hashCode()) {
            case 1842428796: {
                if (name.equals(Slf4jLoggerAdapter.levelNames[0])) {
                    b = 0;
                    break;
                }
                break;
            }
            case -1852393868: {
                if (name.equals(Slf4jLoggerAdapter.levelNames[1])) {
                    b = 1;
                    break;
                }
                break;
            }
        }
        switch (b) {
            case 0: {
                // Goes through this.warn rather than the delegate directly, so a subclass
                // overriding warn also changes this path.
                this.warn(s);
                break;
            }
            case 1: {
                this.severe(s);
                break;
            }
            default: {
                this.info(s);
                break;
            }
        }
    }
	
	/**
	 * Throws instead of logging, so parameterized messages through this overload fail at runtime
	 * and are not dropped silently.
	 */
	public void log(final Level level, final String s, final Object[] array) {
        throw new UnsupportedOperationException();
    }
	
	public void info(final Supplier supplier) {
        throw new UnsupportedOperationException();
    }
	
	public void logp(final Level level, final String s, final String s2, final String s3, final Object o) {
        throw new UnsupportedOperationException();
    }
	
	public void log(final Level level, final Throwable t, final Supplier supplier) {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * Code that walks a logger's handlers, or checks isLoggable first, gets an exception from this
	 * class rather than an empty result.
	 */
	public Handler[] getHandlers() {
        throw new UnsupportedOperationException();
    }
	
	public void exiting(final String s, final String s2) {
        throw new UnsupportedOperationException();
    }
	
	public void log(final LogRecord logRecord) {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * Same target as warn, so JUL callers and this class's own dispatch both reach the delegate's
	 * warn level.
	 */
	public void warning(final String s) {
        this.delegate.warn(s);
    }
	
	public void logrb(final Level level, final String s, final String s2, final ResourceBundle resourceBundle, final String s3, final Throwable t) {
        throw new UnsupportedOperationException();
    }
	
	public void logp(final Level level, final String s, final String s2, final String s3) {
        throw new UnsupportedOperationException();
    }
	
	public void setParent(final Logger logger) {
        throw new UnsupportedOperationException();
    }
	
	public void warning(final Supplier supplier) {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * Returns the delegate's name, not the name passed to the Logger constructor, so the two can
	 * differ if the caller gave different names.
	 */
	public String getName() {
        return this.delegate.getName();
    }
	
	public void logp(final Level level, final String s, final String s2, final Throwable t, final Supplier supplier) {
        throw new UnsupportedOperationException();
    }
	
	public Filter getFilter() {
        throw new UnsupportedOperationException();
    }
	
	public void fine(final Supplier supplier) {
        throw new UnsupportedOperationException();
    }
	
	public void log(final Level level, final String s, final Object o) {
        throw new UnsupportedOperationException();
    }
	
	public void setFilter(final Filter filter) {
        throw new UnsupportedOperationException();
    }
	
	public void entering(final String s, final String s2, final Object[] array) {
        throw new UnsupportedOperationException();
    }
	
	public void removeHandler(final Handler handler) {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * The delegate is not checked; if it is null, the first forwarding call throws
	 * NullPointerException. A null resource bundle name is passed, so the superclass gets no
	 * bundle.
	 */
	protected Slf4jLoggerAdapter(final org.slf4j.Logger delegate, final String s) {
        super(s, null);
        this.delegate = delegate;
    }
	
	public ResourceBundle getResourceBundle() {
        throw new UnsupportedOperationException();
    }
	
	public void severe(final Supplier supplier) {
        throw new UnsupportedOperationException();
    }
	
	public void log(final Level level, final Supplier supplier) {
        throw new UnsupportedOperationException();
    }
	
	public void entering(final String s, final String s2, final Object o) {
        throw new UnsupportedOperationException();
    }
	
	public void addHandler(final Handler handler) {
        throw new UnsupportedOperationException();
    }
	
	public void entering(final String s, final String s2) {
        throw new UnsupportedOperationException();
    }
	
	public void throwing(final String s, final String s2, final Throwable t) {
        throw new UnsupportedOperationException();
    }
	
	public void logp(final Level level, final String s, final String s2, final String s3, final Throwable t) {
        throw new UnsupportedOperationException();
    }
	
	public void setUseParentHandlers(final boolean b) {
        throw new UnsupportedOperationException();
    }
	
	public Logger getParent() {
        throw new UnsupportedOperationException();
    }
	
	public void logp(final Level level, final String s, final String s2, final String s3, final Object[] array) {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * fine and finer both map to trace, so those two levels cannot be told apart on the SLF4J
	 * side.
	 */
	public void fine(final String s) {
        this.delegate.trace(s);
    }
	
	/**
	 * The supplier is never invoked, so no message is built or logged, unlike fine(Supplier),
	 * which throws.
	 */
	public void finest(final Supplier supplier) {
    }
	
	public void finer(final Supplier supplier) {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * Not part of java.util.logging.Logger; it exists so log(Level, String) can send a matched
	 * level here.
	 */
	public void warn(final String s) {
        this.delegate.warn(s);
    }
	
	public void logrb(final Level level, final String s, final String s2, final ResourceBundle resourceBundle, final String s3, final Object[] array) {
        throw new UnsupportedOperationException();
    }
	
	public Level getLevel() {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * Unlike the other plain-string level methods, config throws rather than forwarding.
	 */
	public void config(final String s) {
        throw new UnsupportedOperationException();
    }
	
	public void setResourceBundle(final ResourceBundle resourceBundle) {
        throw new UnsupportedOperationException();
    }
	
	public String getResourceBundleName() {
        throw new UnsupportedOperationException();
    }
	
	private static final void initLevelNames() {
        // Index 0 is checked in the first hash case and goes to warn; index 1 is checked in the
        // second and goes to severe, so the order here must match log(Level, String).
        Slf4jLoggerAdapter.levelNames = new String[] { StringDecoder.decode("", 2007318609), StringDecoder.decode("", -1009522316) };
    }
	
	public void finer(final String s) {
        this.delegate.trace(s);
    }
	
	public void setLevel(final Level level) {
        throw new UnsupportedOperationException();
    }
	
	public boolean isLoggable(final Level level) {
        throw new UnsupportedOperationException();
    }
	
	public void log(final Level level, final String s, final Throwable t) {
        throw new UnsupportedOperationException();
    }
	
	public void exiting(final String s, final String s2, final Object o) {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * Has an empty body, so finest messages are discarded.
	 */
	public void finest(final String s) {
    }
	
	/**
	 * Maps to error.
	 */
	public void severe(final String s) {
        this.delegate.error(s);
    }
	
	public void logp(final Level level, final String s, final String s2, final Supplier supplier) {
        throw new UnsupportedOperationException();
    }
	
	public boolean getUseParentHandlers() {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * Also serves as the fallback for any level name that log(Level, String) does not match.
	 */
	public void info(final String s) {
        this.delegate.info(s);
    }
	
	static {
        // Runs before any instance can call log(Level, String), so levelNames is already filled
        // when it is read; the later declaration has no initializer and does not reset it.
        initLevelNames();
    }
	
	/**
	 * Set once in the constructor; every forwarding method reads it.
	 */
	private final org.slf4j.Logger delegate;
    private static String[] levelNames;
    private static final String blankFirst = "";
    private static final String separatorTop = "###########################################################";
    private static final String hashPrefixOne = "#";
    private static final String downloadedFromNotice = "# Ресурс скачан с сайта SampleForum.example:";
    private static final String bestSiteNotice = "# Лучшего сайта по сливам приватных ресурсов!";
    private static final String hashPrefixTwo = "#";
    private static final String protectionNotice = "# Плагин защищен системой нашего форума, в него запрещается вносить любые модификации.";
    private static final String onEnableWarning = "# В случае модификации метода onEnable(), работа плагина будет невозможна.";
    private static final String hashPrefixThree = "#";
    private static final String separatorBottom = "###########################################################";
}
