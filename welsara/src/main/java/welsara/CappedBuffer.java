/*
 * Provides a BufferBase with no constructor arguments; each instance builds a new FixedBuffer from
 * the value 20 and hands it to the base class.
 */
package welsara;

class CappedBuffer extends BufferBase {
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

    public CappedBuffer() {
        // A new FixedBuffer is made on each construction, so no two CappedBuffer objects pass the
        // same one to BufferBase.
        super(new FixedBuffer(20));
    }
}
