/*
 * Resolves IP addresses to a lookup value through a library loaded at run time by reflection, and
 * filters those values against configured lists. The constructor gathers URLs for the files in one
 * directory, loads a class from them, and builds a lookup object from the second file. It then
 * resolves a chain of three methods: one taking an InetAddress, and a no-argument method on each
 * return type after it. lookupIp walks that chain for one address. findMatchingEntry runs lookupIp
 * and checks its result against the blocked and allowed lists in the settings.
 */
package welsara;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GeoIpLookup {
	private Object lookupInstance;
	private Method lookupMethod;
	private Method getHostMethod;
	private Method getAddressMethod;
	/**
	 * Platform handle used to reach ConfigService for settings and error logging, and to reach the
	 * logger.
	 */
	private final Platform services;
	protected static final String PLACEHOLDER;
	protected static final String DEFAULT_VALUE;
	protected static final NoopHolder fallbackHolder;
	private static String[] messages;
	private static final String EMPTY_MARKER = "";
	private static final String BANNER_TOP = "###########################################################";
	private static final String BANNER_LINE_1 = "";
	private static final String BANNER_LINE_2 = "";
	private static final String BANNER_LINE_3 = "";
	private static final String BANNER_LINE_4 = "";
	private static final String BANNER_LINE_5 = "";
	private static final String BANNER_LINE_6 = "";
	private static final String BANNER_LINE_7 = "";
	private static final String BANNER_BOTTOM = "###########################################################";

	static {
		DEFAULT_VALUE = "";
		PLACEHOLDER = "";
		// Fills messages before any instance exists, because the constructor and lookupIp index
		// into it.
		initStrings();
		fallbackHolder = new NoopHolder(null);
	}

	private static void initStrings() {
		GeoIpLookup.messages = new String[] {StringDecoder.decode("", 1855654354),
				StringDecoder.decode("", 1860607410), StringDecoder.decode("", 876074399), StringDecoder.decode("", 1953663940), StringDecoder.decode("", -1213344293),
				StringDecoder.decode("", 2112727312),
				StringDecoder.decode("", -1105893449),
				StringDecoder.decode("", -1932832419),
				StringDecoder.decode("", -19302128), StringDecoder.decode("", 191383337),
				StringDecoder.decode("", 780535294),
				StringDecoder.decode("", -1440834997), StringDecoder.decode("", -1885052521),
				StringDecoder.decode("", 1185761981),
				StringDecoder.decode("", 1461702053), StringDecoder.decode("", -1494571875), StringDecoder.decode("", 178188192),
				StringDecoder.decode("", -250193212),
				StringDecoder.decode("", -820726090), StringDecoder.decode("", -1603398543),
				StringDecoder.decode("", -1666505118),
				StringDecoder.decode("", 809031513)};
	}

	/**
	 * Returns a text from messages for each failure case: index 0 for null input, 1 when the
	 * constructor left no lookup instance, 5 when the chain yields a non-String or null, and 6
	 * when any step throws.
	 */
	public final String lookupIp(@Nullable final String s) {
		if (s == null) {
			return GeoIpLookup.messages[0];
		}
		final Object lookupInstance = this.lookupInstance;
		if (lookupInstance != null) {
			final Object o = lookupInstance;
			try {
				// Turns the text into an address first. A host name here may trigger a name
				// resolution, not only parsing.
				final InetAddress byName = InetAddress.getByName(s);
				Method lookupMethod;
				if ((lookupMethod = this.lookupMethod) == null) {
					Checks.throwUninitialized(GeoIpLookup.messages[2]);
				}
				final Object invoke = lookupMethod.invoke(o, byName);
				Method getHostMethod;
				if ((getHostMethod = this.getHostMethod) == null) {
					Checks.throwUninitialized(GeoIpLookup.messages[3]);
				}
				// Each reflective call takes the previous call's result as its receiver, so the
				// three methods must be used in constructor order.
				final Object invoke2 = getHostMethod.invoke(invoke, new Object[0]);
				Method getAddressMethod;
				if ((getAddressMethod = this.getAddressMethod) == null) {
					Checks.throwUninitialized(GeoIpLookup.messages[4]);
				}
				final Object invoke3 = getAddressMethod.invoke(invoke2, new Object[0]);
				String s2 = invoke3 instanceof String ? (String) invoke3 : null;
				if (s2 == null) {
					s2 = GeoIpLookup.messages[5];
				}
				return s2;
			} catch (Exception ex) {
				// Errors are logged and swallowed, so callers only see the fixed message at index
				// 6.
				ConfigService.logError$default((ConfigService) this.services.getService(ConfigService.class), ex, 0, 2, null);
				return GeoIpLookup.messages[6];
			}
		}
		return GeoIpLookup.messages[1];
	}

	public final String findMatchingEntry(@Nullable final String s) {
		if (s == null) {
			return null;
		}
		final ConfigSettings settings = ((ConfigService) this.services.getService(ConfigService.class)).getSettings();
		if (settings.isGeoIpFilterEnabled()) {
			// The lookup is requested only through getValue. That happens only when a list is
			// non-empty, so with both lists empty no lookup is run.
			final ValueHolder lazyValue = Lazies.lazy((Provider) new LookupTask(this, s));
			// a value listed here is returned
			if (settings.getBlockedEntries().length != 0) {
				for (final String entry : settings.getBlockedEntries()) {
					if (StringUtils.stringEquals(entry, (String) lazyValue.getValue(), true)) {
						return (String) lazyValue.getValue();
					}
				}
			}
			// a value missing from this list is returned
			if (settings.getAllowedEntries().length != 0) {
				for (final String entry : settings.getAllowedEntries()) {
					if (StringUtils.stringEquals(entry, (String) lazyValue.getValue(), true)) {
						return null;
					}
				}
				return (String) lazyValue.getValue();
			}
		}
		return null;
	}

	/**
	 * The first file is a directory whose filtered entries become class path URLs. The second is
	 * passed to the loaded class's constructor.
	 */
	public GeoIpLookup(@NotNull final Platform services, @NotNull final File file, @NotNull final File file2) {
		this.services = services;
		try {
			final File[] listFiles = file.listFiles((FilenameFilter) FileFilters.INSTANCE);
			Checks.checkNotNull((Object) listFiles);
			final File[] array = listFiles;
			final ArrayList<URL> list = new ArrayList<URL>(array.length);
			for (final File obj : array) {
				list.add(obj.toURI().toURL());
			}
			final Object[] array2 = ((List) list).toArray(new URL[0]);
			if (array2 == null) {
				throw new NullPointerException(GeoIpLookup.messages[7]);
			}
			// The new loader's parent is the loader that defined java.sql.Driver, not this
			// plugin's loader, so the loaded classes don't see plugin classes.
			final Object newInstance = new URLClassLoader((URL[]) array2, Driver.class.getClassLoader()).loadClass(GeoIpLookup.messages[8]).getConstructor(File.class).newInstance(file2);
			this.lookupInstance = newInstance.getClass().getMethod(GeoIpLookup.messages[9], (Class<?>[]) new Class[0]).invoke(newInstance, new Object[0]);
			Object o = this.lookupInstance;
			Checks.checkNotNull(o);
			Method lookupMethod = o.getClass().getMethod(GeoIpLookup.messages[10], InetAddress.class);
			Checks.checkNotNullValue(lookupMethod, GeoIpLookup.messages[11]);
			this.lookupMethod = lookupMethod;
			Method lookupMethod2;
			if ((lookupMethod2 = this.lookupMethod) == null) {
				Checks.throwUninitialized(GeoIpLookup.messages[12]);
			}
			// Each later method is looked up on the return type of the one before, not on a
			// runtime object.
			o = lookupMethod2.getReturnType().getMethod(GeoIpLookup.messages[13], (Class[]) new Class[0]);
			Checks.checkNotNullValue(o, GeoIpLookup.messages[14]);
			this.getHostMethod = (Method) o;
			Method getHostMethod;
			if ((getHostMethod = this.getHostMethod) == null) {
				Checks.throwUninitialized(GeoIpLookup.messages[15]);
			}
			final Class<?> returnType = getHostMethod.getReturnType();
			o = returnType.getMethod(GeoIpLookup.messages[16], (Class[]) new Class[0]);
			Checks.checkNotNullValue(o, GeoIpLookup.messages[17]);
			this.getAddressMethod = (Method) o;
			this.services.getLogger().info(GeoIpLookup.messages[18]);
			// A lookup of a fixed input is compared with a fixed expected result. A mismatch only
			// logs a warning.
			final String lookupIp = this.lookupIp(GeoIpLookup.messages[19]);
			if (!Checks.areEqual((Object) lookupIp, (Object) GeoIpLookup.messages[20])) {
				this.services.getLogger().warning(GeoIpLookup.messages[21] + lookupIp + ')');
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
