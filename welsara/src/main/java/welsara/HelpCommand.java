package welsara;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class HelpCommand
extends BaseCommand {
    private static String[] messages;
    private static final String LEADING_BLANK = "";
    private static final String TOP_BORDER = "###########################################################";
    private static final String BLANK_LINE_1 = "";
    private static final String BLANK_LINE_2 = "";
    private static final String BLANK_LINE_3 = "";
    private static final String BLANK_LINE_4 = "";
    private static final String BLANK_LINE_5 = "";
    private static final String BLANK_LINE_6 = "";
    private static final String BLANK_LINE_7 = "";
    private static final String BLANK_LINE_8 = "";
    private static final String BOTTOM_BORDER = "###########################################################";

    public HelpCommand(@NotNull Platform plugin) {
        super(plugin);
    }

    @Override
    public void run() {
        String v = PluginInfo.version();
        Checks.notNull(v, messages[0]);
        if (v == null) {
            throw new NullPointerException(messages[1]);
        }
        // Only the first four characters of the version are shown
        v = v.substring(0, 4);
        Checks.notNull(v, messages[2]);
        CommandResolver.sendConsole(this, messages[3] + v + messages[4]);
        CommandResolver.sendConsole(this, messages[5]);
        CommandResolver.sendConsole(this, messages[6]);
        String[] stringArray = new String[]{messages[7], messages[8], messages[9], messages[10]};
        Collection collection = new ArrayList(stringArray.length);
        for (String entry : stringArray) {
            collection.add(messages[11] + entry);
        }
        CommandResolver.sendConsole(this, CollectionUtils.joinToString(collection, messages[12], null, null, 0, null, null, 62, null));
        CommandResolver.sendConsole(this, messages[13]);
        String[] stringArray2 = new String[]{messages[14], messages[15], messages[16], messages[17], messages[18], messages[19], messages[20], messages[21], messages[22], messages[23], messages[24], messages[25], messages[26], messages[27], messages[28], messages[29], messages[30], messages[31], messages[32], messages[33], messages[34], messages[35], messages[36]};
        Collection collection2 = new ArrayList(stringArray2.length);
        for (String entry : stringArray2) {
            collection2.add(messages[37] + entry);
        }
        CommandResolver.sendConsole(this, CollectionUtils.joinToString(collection2, messages[38], null, null, 0, null, null, 62, null));
    }

    // Decodes the message table used by run()
    private static void initMessages() {
        messages = new String[]{StringDecoder.decode("", 329087702), StringDecoder.decode("", -484048366), StringDecoder.decode("", -1341885181), StringDecoder.decode("", 881957932), StringDecoder.decode("", 981324217), StringDecoder.decode("", -932193869), StringDecoder.decode("", -183671061), StringDecoder.decode("", -1728428734), StringDecoder.decode("", -377748032), StringDecoder.decode("", 2060306325), StringDecoder.decode("", -1208831435), StringDecoder.decode("", -1070465057), StringDecoder.decode("", 1971483828), StringDecoder.decode("", -1489379773), StringDecoder.decode("", -268046958), StringDecoder.decode("", 1143361254), StringDecoder.decode("", 604415262), StringDecoder.decode("", -842005787), StringDecoder.decode("", 754071724), StringDecoder.decode("", -1991650402), StringDecoder.decode("", 304701540), StringDecoder.decode("", 268368427), StringDecoder.decode("", 9469698), StringDecoder.decode("", -1729336959), StringDecoder.decode("", 24645979), StringDecoder.decode("", 300186491), StringDecoder.decode("", -563771560), StringDecoder.decode("", 1273869109), StringDecoder.decode("", -1783574328), StringDecoder.decode("", 172976960), StringDecoder.decode("", 370303591), StringDecoder.decode("", -1025862647), StringDecoder.decode("", -293790551), StringDecoder.decode("", -685599411), StringDecoder.decode("", 509582654), StringDecoder.decode("", -1401296107), StringDecoder.decode("", -2048251160), StringDecoder.decode("", -961854506), StringDecoder.decode("", -1595897515), StringDecoder.decode("", -1775728358), StringDecoder.decode("", -1736830141), StringDecoder.decode("", -19563677), StringDecoder.decode("", 2064781842), StringDecoder.decode("", 857107864), StringDecoder.decode("", -527833607), StringDecoder.decode("", 1646730363), StringDecoder.decode("", -950195033), StringDecoder.decode("", -1569707564), StringDecoder.decode("", -256115919), StringDecoder.decode("", 1909411041), StringDecoder.decode("", -512580036), StringDecoder.decode("", -746810985), StringDecoder.decode("", 1674571750), StringDecoder.decode("", 577131204), StringDecoder.decode("", -1315270283), StringDecoder.decode("", -1073412365), StringDecoder.decode("", 926847115), StringDecoder.decode("", -2049045193), StringDecoder.decode("", 1737745138), StringDecoder.decode("", 1133645387), StringDecoder.decode("", 1093482577), StringDecoder.decode("", 811577117), StringDecoder.decode("", 903759179), StringDecoder.decode("", -1799378831), StringDecoder.decode("", -1167274417), StringDecoder.decode("", -1286849291), StringDecoder.decode("", -2071345811), StringDecoder.decode("", 2108215186), StringDecoder.decode("", 721720492), StringDecoder.decode("", -211020339)};
    }

    static {
        HelpCommand.initMessages();
    }
}
