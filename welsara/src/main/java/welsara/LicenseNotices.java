/*
 * Holds a static array filled by ten StringDecoder.decode calls when the class is first
 * initialized. It also has a handle method that forwards a batch size to PunishmentDatabase.
 * Instances come only from the private constructor or from the public constructor taking a
 * ConstructorMarker, which delegates to it.
 */
package welsara;

final class LicenseNotices {
    private static final String blankFirst = "";
    private static final String separatorTop = "###########################################################";
    private static final String blankSecond = "";
    private static final String downloadedFromNotice = "# Ресурс скачан с сайта SampleForum.example:";
    private static final String bestSiteNotice = "# Лучшего сайта по сливам приватных ресурсов!";
    private static final String blankThird = "";
    private static final String protectionNotice = "# Плагин защищен системой нашего форума, в него запрещается вносить любые модификации.";
    private static final String onEnableWarning = "# В случае модификации метода onEnable(), работа плагина будет невозможна.";
    private static final String blankFourth = "";
    private static final String separatorBottom = "###########################################################";

    private LicenseNotices() {
    }
	
	static {
        // Runs once, at class initialization, so the array is filled before any constructor or
        // handle call can run.
        initEncodedStrings();
    }
	
	/**
	 * The field has no initializer, so its place after the static block does not reset the array
	 * that block already assigned.
	 */
	private static String[] encodedStrings;
	
	/**
	 * Uses no instance state and passes batchSize through unchanged; no range or sign check
	 * happens here, so zero or negative values reach setBatchSize as given.
	 */
	public final void handle(final int batchSize) {
        PunishmentDatabase.setBatchSize(batchSize);
    }
	
	private static final void initEncodedStrings() {
        // Each entry comes from its own decode call with an empty string and a distinct int key,
        // in a fixed order that later index reads would depend on.
        LicenseNotices.encodedStrings = new String[] { StringDecoder.decode("", -1816324241), StringDecoder.decode("", 545151713), StringDecoder.decode("", 320986534), StringDecoder.decode("", 743488344), StringDecoder.decode("", -230764914), StringDecoder.decode("", -842173258), StringDecoder.decode("", 905533300), StringDecoder.decode("", -300485450), StringDecoder.decode("", -938197937), StringDecoder.decode("", 470269174) };
    }
	
	// The marker argument is unused; this only delegates to the private constructor
	public LicenseNotices(final ConstructorMarker marker) {
        this();
    }
}
