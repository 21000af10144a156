/*
 * Keeps an in-memory list of punishment history entries for one platform and one file, and reports
 * errors for that store. The list starts empty when the object is built. Each finder walks it from
 * the start, returns the first entry whose type matches and whose code or name matches, and
 * returns null otherwise. reportError either rethrows the exception unchanged or logs it through
 * the platform's config service, and also hands it to the connection holder when debug level 1 is
 * on. The static string table is filled during class initialisation, so it is ready before any
 * constructor or method indexes into it.
 */
package welsara;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class Database {
    /**
     * Starts as null and stays null until setHandler is called. Nothing shown here reads it except
     * getHandler, so callers must handle null.
     */
    private ConfigFile handler;
    private final Platform plugin;
    /**
     * Raw list. Every finder casts each element to PunishmentHistory, so adding any other kind of
     * object makes the next lookup that reaches it throw ClassCastException.
     */
    private final ArrayList entries;
    private final File file;
    /**
     * Picks the reportError branch: true rethrows the exception, false logs it.
     */
    private final boolean rethrowErrors;
    private static String[] strings;
    private static final String BLANK_1 = "";
    private static final String BANNER_TOP = "###########################################################";
    private static final String BLANK_2 = "";
    private static final String BLANK_3 = "";
    private static final String BLANK_4 = "";
    private static final String BLANK_5 = "";
    private static final String BLANK_6 = "";
    private static final String BLANK_7 = "";
    private static final String BLANK_8 = "";
    private static final String BANNER_BOTTOM = "###########################################################";

    static {
        // Runs once when the class is initialised, before any instance exists. This is why
        // reportError and defaultFile can index the table without checking it first.
        decodeStrings();
    }

    /**
     * Masking with 255 turns the signed byte into an unsigned value from 0 to 255. For example,
     * byte -1 becomes 255. findEntry masks each stored code the same way, so both sides are
     * compared in the same range.
     */
    public final PunishmentHistory findEntryFor(@NotNull Punishment punishment) {
        return findEntry(punishment.getType(), punishment.getByte() & 255);
    }

    /**
     * Builds a 107-slot table, indices 0 to 106, each produced by StringDecoder.decode with its
     * own integer key. Callers refer to slots by position, so reordering or removing entries
     * changes which text every index returns.
     */
    private static final void decodeStrings() {
        strings = new String[]{
                StringDecoder.decode("", -915776703),
                StringDecoder.decode("", -729916321),
                StringDecoder.decode("", 841874090),
                StringDecoder.decode("", -71892110),
                StringDecoder.decode("", 1681627457),
                StringDecoder.decode("", -929760360),
                StringDecoder.decode("", -78925992),
                StringDecoder.decode("", 1391518358),
                StringDecoder.decode("", -1552353043),
                StringDecoder.decode("", -1623367853),
                StringDecoder.decode("", -1575754241),
                StringDecoder.decode("", 302193050),
                StringDecoder.decode("", -633917893),
                StringDecoder.decode("", -629438494),
                StringDecoder.decode("", 563447086),
                StringDecoder.decode("", 2046607066),
                StringDecoder.decode("", 1033832964),
                StringDecoder.decode("", 1666653791),
                StringDecoder.decode("", -1037258088),
                StringDecoder.decode("", -1426048282),
                StringDecoder.decode("", -1941266774),
                StringDecoder.decode("", 278182228),
                StringDecoder.decode("", 917608338),
                StringDecoder.decode("", 45129902),
                StringDecoder.decode("", -633279783),
                StringDecoder.decode("", 320795414),
                StringDecoder.decode("", -1646245617),
                StringDecoder.decode("", -1721552572),
                StringDecoder.decode("", 961468830),
                StringDecoder.decode("", -1090325933),
                StringDecoder.decode("", 2104634269),
                StringDecoder.decode("", -1174874414),
                StringDecoder.decode("", -233083379),
                StringDecoder.decode("", -2108970711),
                StringDecoder.decode("", -1028738404),
                StringDecoder.decode("", 1071838638),
                StringDecoder.decode("", -447978651),
                StringDecoder.decode("", -671384462),
                StringDecoder.decode("", -1415127232),
                StringDecoder.decode("", -297589260),
                StringDecoder.decode("", 1881707838),
                StringDecoder.decode("", 1291374892),
                StringDecoder.decode("", 254373584),
                StringDecoder.decode("", -994441489),
                StringDecoder.decode("", 1258674666),
                StringDecoder.decode("", -1302835755),
                StringDecoder.decode("", -791521721),
                StringDecoder.decode("", 133068963),
                StringDecoder.decode("", 1227085756),
                StringDecoder.decode("", 877939782),
                StringDecoder.decode("", 1547635296),
                StringDecoder.decode("", 1881392429),
                StringDecoder.decode("", 470195990),
                StringDecoder.decode("", 693294308),
                StringDecoder.decode("", 228143123),
                StringDecoder.decode("", -1005813744),
                StringDecoder.decode("", 1287588998),
                StringDecoder.decode("", -343817509),
                StringDecoder.decode("", -427518756),
                StringDecoder.decode("", -1314849602),
                StringDecoder.decode("", -785083467),
                StringDecoder.decode("", -2145047888),
                StringDecoder.decode("", 907014490),
                StringDecoder.decode("", 2060026439),
                StringDecoder.decode("", 473421879),
                StringDecoder.decode("", -416660421),
                StringDecoder.decode("", 759607267),
                StringDecoder.decode("", -1087525820),
                StringDecoder.decode("", 417196157),
                StringDecoder.decode("", -1732625463),
                StringDecoder.decode("", 780098228),
                StringDecoder.decode("", -1729260151),
                StringDecoder.decode("", -1604987996),
                StringDecoder.decode("", 1882538308),
                StringDecoder.decode("", -763091160),
                StringDecoder.decode("", 801314780),
                StringDecoder.decode("", -2010644919),
                StringDecoder.decode("", -1255210067),
                StringDecoder.decode("", 1013016578),
                StringDecoder.decode("", -486355724),
                StringDecoder.decode("", -249523852),
                StringDecoder.decode("", 1049440340),
                StringDecoder.decode("", -718700209),
                StringDecoder.decode("", 1116233445),
                StringDecoder.decode("", -1348309734),
                StringDecoder.decode("", 1643215896),
                StringDecoder.decode("", -1466442547),
                StringDecoder.decode("", -1451460890),
                StringDecoder.decode("", -1912060833),
                StringDecoder.decode("", 623288506),
                StringDecoder.decode("", -1386469959),
                StringDecoder.decode("", -448409762),
                StringDecoder.decode("", 2137808897),
                StringDecoder.decode("", -1594960439),
                StringDecoder.decode("", -120090812),
                StringDecoder.decode("", -1810477934),
                StringDecoder.decode("", -1548991887),
                StringDecoder.decode("", 755364358),
                StringDecoder.decode("", -461403197),
                StringDecoder.decode("", 522689864),
                StringDecoder.decode("", 1168496164),
                StringDecoder.decode("", -1934043924),
                StringDecoder.decode("", -2009111262),
                StringDecoder.decode("", -1694750282),
                StringDecoder.decode("", 46304357),
                StringDecoder.decode("", 243125371),
                StringDecoder.decode("", -1498238964),};
    }

    public final void setHandler(@Nullable ConfigFile value) {
        handler = value;
    }

    /**
     * Returns the live list rather than a copy. Entries added through it are seen by all the
     * finders.
     */
    public final ArrayList getEntries() {
        return entries;
    }

    public final Platform getPlugin() {
        return plugin;
    }

    /**
     * Expects code in 0 to 255, because the stored code is masked before comparison. For example,
     * a stored byte of -56 masks to 200 and matches code 200. A negative code can never match. If
     * two entries share a type and code, the earlier one in the list wins.
     */
    public final PunishmentHistory findEntry(@NotNull PunishmentType type, int code) {
        Iterable items = entries;
        Iterator iterator = items.iterator();

        Object obj;
        PunishmentHistory event;
        boolean matches;
        while (iterator.hasNext()) {
            obj = iterator.next();
            event = (PunishmentHistory) obj;
            matches = false;
            if (event.getType() == type && (event.getCode() & 255) == code) {
                matches = true;
            }

            if (matches) {
                return (PunishmentHistory) obj;
            }
        }

        // Reached when the list is empty or nothing matched, so the result is null.
        obj = null;
        return (PunishmentHistory) obj;
    }

    public final void reportError(@NotNull Exception ex) {
        Logger logger = this.plugin.getLogger();
        // sneakyThrow never returns; it throws ex itself, checked or not. The throw keyword here
        // only satisfies the compiler's flow check.
        if (this.rethrowErrors) {
            throw sneakyThrow(ex);
        } else {
            // The services are looked up on every call. If either lookup yields null, the check
            // that follows fails before anything is logged.
            Component configComponent = this.plugin.getService(ConfigService.class);
            Checks.checkExpressionValueIsNotNull(configComponent, strings[102]);
            ConfigService config = (ConfigService) configComponent;
            Component holderComponent = this.plugin.getService(ConnectionHolder.class);
            Checks.checkExpressionValueIsNotNull(holderComponent, strings[103]);
            ConnectionHolder holder = (ConnectionHolder) holderComponent;
            config.logError(strings[104], (Throwable) ex);
            // The error has already been logged by this point. Only when debug level 1 is enabled
            // is it also passed to the connection holder.
            if (config.isDebugEnabled((byte) 1)) {
                holder.report((Throwable) ex);
            }

        }
    }

    public final File getFile() {
        return this.file;
    }

    /**
     * The list is created here and never replaced, since the field is final. Only its contents
     * change.
     */
    public Database(@NotNull Platform plugin, @NotNull File file, boolean rethrowErrors) {
        this.plugin = plugin;
        this.file = file;
        this.rethrowErrors = rethrowErrors;
        this.entries = new ArrayList();
    }

    /**
     * Default-argument constructor. Bit 2 of flags means the file was omitted, so the data-folder
     * default is used. Bit 4 means rethrowErrors was omitted, so it becomes false. For example,
     * flags 6 gives the default file and no rethrow, while flags 0 uses both arguments as passed.
     * The marker argument is not read.
     */
    public Database(Platform plugin, File file, boolean rethrowErrors, int flags, ConstructorMarker defaultConstructorMarker) {
        this(plugin, (flags & 2) != 0 ? defaultFile(plugin) : file, (flags & 4) == 0 && rethrowErrors);
    }

    // Default file inside the plugin's data folder
    private static File defaultFile(Platform plugin) {
        // Fails through the null check if the platform reports no data folder. Otherwise the file
        // name comes from slot 106 of the table, resolved inside that folder.
        File dataFolder = plugin.getDataFolder();
        Checks.checkExpressionValueIsNotNull(dataFolder, strings[105]);
        return new File(dataFolder, strings[106]);
    }

    /**
     * Compares signed bytes directly with no masking. A code of (byte)200, which is -56, matches
     * an entry stored with the same byte. This differs from findEntry, which takes the unsigned 0
     * to 255 form.
     */
    public final PunishmentHistory findEntryByByte(@NotNull PunishmentType type, byte code) {
        Iterable items = this.entries;
        Iterator iterator = items.iterator();

        Object obj;
        PunishmentHistory event;
        boolean matches;
        while (iterator.hasNext()) {
            obj = iterator.next();
            event = (PunishmentHistory) obj;
            matches = false;
            if (event.getType() == type && event.getCode() == code) {
                matches = true;
            } else {
                matches = false;
            }

            if (matches) {
                return (PunishmentHistory) obj;
            }
        }

        // Null when the list is empty or no entry has both the type and the exact byte.
        obj = null;
        return (PunishmentHistory) obj;
    }

    /**
     * The name comparison ignores case, because the third argument to equalsIgnoreCase is true.
     * For example, "Ban" and "ban" match. Only the first matching entry is returned.
     */
    public final PunishmentHistory findEntryByName(@NotNull PunishmentType type, @NotNull String name) {
        Iterable items = this.entries;
        Iterator iterator = items.iterator();

        Object obj;
        PunishmentHistory event;
        boolean matches;
        while (iterator.hasNext()) {
            obj = iterator.next();
            event = (PunishmentHistory) obj;
            matches = false;
            if (event.getType() == type && StringUtils.equalsIgnoreCase(event.getName(), name, true)) {
                matches = true;
            } else {
                matches = false;
            }

            if (matches) {
                return (PunishmentHistory) obj;
            }
        }

        // Null when no entry of this type has a case-insensitively equal name.
        obj = null;
        return (PunishmentHistory) obj;
    }

    /**
     * May return null until setHandler has been given a value.
     */
    public final ConfigFile getHandler() {
        return this.handler;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
