/*
 * Loads the platform's configuration file, fills in missing message template entries with defaults
 * and saves it, then rewrites the text of two templates. The constructors fetch two services from
 * the Platform once. reloadSettings is the entry point: it stores the loaded ConfigFile through
 * setConfig, and hands any failure during loading or the template pass to logFailure. Message
 * strings come from the static stringTable, which class initialization fills before any instance
 * exists.
 */
package welsara;

import java.io.File;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SettingsLoader {

    @NotNull
    private final Platform plugin;
    @NotNull
    private final File dataFile;

    @NotNull
    private final ConfigService errorLogger;

    @NotNull
    private final ConnectionHolder exceptionReporter;

    /**
     * Null until a reload gets past loading. After a failed template pass it still holds that
     * loaded file, which was not saved.
     */
    @Nullable
    private ConfigFile config;

    public SettingsLoader(@NotNull Platform plugin, @NotNull File dataFile) {
        this.plugin = plugin;
        this.dataFile = dataFile;
        // Both services are looked up once here, and the casts require getService to return
        // instances of the requested classes.
        this.errorLogger = (ConfigService) this.plugin.getService(ConfigService.class);
        this.exceptionReporter = (ConnectionHolder) this.plugin.getService(ConnectionHolder.class);
    }

    // Default-argument constructor: bit 2 of the mask means no data file was given
    public SettingsLoader(Platform plugin, File dataFile, int extraArgs, ConstructorMarker extraArgs2) {
        // Other mask bits are ignored. The default file is named by stringTable[27] inside the
        // platform's data folder, and that entry is already filled because class initialization
        // runs before any constructor.
        this(plugin, (extraArgs & 2) != 0 ? new File(plugin.getDataFolder(), stringTable[27]) : dataFile);
    }

    @NotNull
    public final SettingsLoader reloadSettings() {
        ConfigFile c = null;
        try {
            getPlugin().ensureResource(stringTable[0]);
            c = getPlugin().openConfig(getDataFile()).load();
            c.setHeader(ConfigFile.createHeader(stringTable[2]));
            // The config is stored before the template pass, so if the pass throws, getConfig
            // returns this loaded but unsaved file.
            setConfig(c);

            for (MessageTemplates template : MessageTemplates.all()) {
                String key = template.key;
                CharSequence defaultValue = template.value;
                // Templates without a default are skipped, so they are neither read nor written.
                if (defaultValue == null) {
                    continue;
                }
                // Reading with a null default separates a present key from an absent one. For
                // example, a present empty value is applied but its entry is left as is, while
                // non-empty text is applied and written back normalized.
                String str = c.getString(key, null);
                if (str != null) {
                    template.applyValue(c.getString(key, defaultValue.toString()));
                    if (!(str.length() == 0)) {
                        c.set(key, MessageTemplates.normalize(str));
                    }
                } else {
                    // An absent key gets the default written back with each '§' turned into '&'.
                    c.set(key, StringUtils.replace(defaultValue.toString(), '§', '&', false, 4, null));
                }
            }

        } catch (Exception e) {
            // Any failure from loading through the template pass skips both saving and the
            // template rewrite below.
            logFailure(e);
            return this;
        }

        try {
            // A failed save is logged and reported but does not stop the template rewrite that
            // follows.
            c.save();
        } catch (Exception e) {
            getPlugin().getLogger().severe(stringTable[3]);
            getExceptionReporter().report(e);
        }

        // Rewrite outdated text in these two templates
        MessageTemplates first = MessageTemplates.MIGRATED_FIRST;
        MessageTemplates second = MessageTemplates.MIGRATED_SECOND;
        // A match in either template rewrites both. The new values are set in memory only, after
        // the save, so the file on disk is not changed by this step.
        if (StringUtils.contains(first, stringTable[4], false, 2, null) || StringUtils.contains(second, stringTable[5], false, 2, null)) {
            first.value = first.replaceText(stringTable[6], stringTable[7]);
            second.value = second.replaceText(stringTable[8], stringTable[9]);
        }

        return this;
    }

    public final void logFailure(@NotNull Exception exception) {
        Logger log = getPlugin().getLogger();
        // The exception goes to errorLogger first. The reporter is called only when debug level 1
        // is enabled.
        this.errorLogger.log(stringTable[16], exception);
        // The severe message depends on whether dataFile exists. When it is missing, the message
        // includes the absolute path of the directory that holds the platform's config file.
        if (getDataFile().exists()) {
            log.severe(stringTable[17]);
        } else {
            log.severe(stringTable[18] + getPlugin().getConfigFile().getFile().getParentFile().getAbsolutePath() + stringTable[22]);
        }
        log.severe(stringTable[23]);

        if (this.errorLogger.isDebugEnabled((byte) 1))
            this.exceptionReporter.report(exception);
    }
    
    private static final void initStrings() {
        stringTable = new String[]{/* 0 */ StringDecoder.decode("", -627_571_150),
            /* 1 */ StringDecoder.decode("", -100_945_019),
            /* 2 */ StringDecoder.decode("", -1_293_024_940),
            /* 3 */ StringDecoder.decode("", 1_490_303_793),
            /* 4 */ StringDecoder.decode("", -1_287_113_346),
            /* 5 */ StringDecoder.decode("", -768_827_795),
            /* 6 */ StringDecoder.decode("", 1_538_087_874),
            /* 7 */ StringDecoder.decode("", -345_156_170),
            /* 8 */ StringDecoder.decode("", 1_330_265_762),
            /* 9 */ StringDecoder.decode("", 998_610_149),
            /* 10 */ StringDecoder.decode("", 483_865_017),
            /* 11 */ StringDecoder.decode("", -334_872_542),
            /* 12 */ StringDecoder.decode("", -17_040_644),
            /* 13 */ StringDecoder.decode("", -515_415_061),
            /* 14 */ StringDecoder.decode("", 518_324_421),
            /* 15 */ StringDecoder.decode("", 57_525_899),
            /* 16 */ StringDecoder.decode("", 284_097_935),
            /* 17 */ StringDecoder.decode("", 701_358_400),
            /* 18 */ StringDecoder.decode("", -1_709_524_775),
            /* 19 */ StringDecoder.decode("", 1_124_756_644),
            /* 20 */ StringDecoder.decode("", 1_347_734_581),
            /* 21 */ StringDecoder.decode("", 496_779_890),
            /* 22 */ StringDecoder.decode("", 1_526_452_531),
            /* 23 */ StringDecoder.decode("", -1_473_189_527),
            /* 24 */ StringDecoder.decode("", 1_102_218_499),
            /* 25 */ StringDecoder.decode("", -371_865_099),
            /* 26 */ StringDecoder.decode("", -1_147_575_805),
            /* 27 */ StringDecoder.decode("", -991_168_761)};
    }

    private static String[] stringTable;
    private final static String emptyValue = "";
    private static final String headerBorder = "###########################################################";
    private static final String blankLineOne = "";
    private static final String blankLineTwo = "";
    private static final String blankLineThree = "";
    private static final String blankLineFour = "";
    private static final String blankLineFive = "";
    private static final String blankLineSix = "";
    private static final String blankLineSeven = "";
    private static final String footerBorder = "###########################################################";

    static {
        // Runs once when the class is initialized, so stringTable is filled before any constructor
        // or reload reads from it.
        SettingsLoader.initStrings();
    }

    public final ConfigFile getConfig() {
        return config;
    }

    public final void setConfig(@Nullable ConfigFile configFile) {
        config = configFile;
    }

    @NotNull
    public final Platform getPlugin() {
        return plugin;
    }

    @NotNull
    public final File getDataFile() {
        return dataFile;
    }

    @NotNull
    public final ConnectionHolder getExceptionReporter() {
        return exceptionReporter;
    }
}
