package welsara;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class HelpCommand
extends BaseCommand2 {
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

    public HelpCommand(@NotNull Plugin2 plugin) {
        super(plugin);
    }

    @Override
    public void run() {
        String v = PluginInfo.c();
        Checks.b(v, messages[0]);
        String string = v;
        boolean bl = false;
        boolean bl2 = false;
        int n = 4;
        String string2 = string;
        if (string2 == null) {
            throw new NullPointerException(messages[1]);
        }
        // Only the first four characters of the version are shown
        v = string2.substring(bl2 ? 1 : 0, n);
        Checks.b(v, messages[2]);
        CommandResolver.a(this, (CharSequence)(messages[3] + v + messages[4]));
        CommandResolver.a(this, (CharSequence)messages[5]);
        CommandResolver.a(this, (CharSequence)messages[6]);
        HelpCommand helpCommand = this;
        HelpCommand helpCommand2 = this;
        boolean bl3 = false;
        String[] stringArray = new String[]{messages[7], messages[8], messages[9], messages[10]};
        Collection collection = new ArrayList(stringArray.length);
        boolean bl4 = false;
        for (String entry : stringArray) {
            boolean bl5 = false;
            collection.add(messages[11] + entry);
        }
        CommandResolver.a(helpCommand2, CollectionUtils.a((Iterable)collection, (CharSequence)messages[12], null, null, 0, null, null, 62, null));
        CommandResolver.a(this, (CharSequence)messages[13]);
        HelpCommand helpCommand3 = this;
        HelpCommand helpCommand4 = this;
        boolean bl6 = false;
        String[] stringArray2 = new String[]{messages[14], messages[15], messages[16], messages[17], messages[18], messages[19], messages[20], messages[21], messages[22], messages[23], messages[24], messages[25], messages[26], messages[27], messages[28], messages[29], messages[30], messages[31], messages[32], messages[33], messages[34], messages[35], messages[36]};
        Collection collection2 = new ArrayList(stringArray2.length);
        boolean bl7 = false;
        for (String entry : stringArray2) {
            boolean bl8 = false;
            collection2.add(messages[37] + entry);
        }
        CommandResolver.a(helpCommand4, CollectionUtils.a((Iterable)collection2, (CharSequence)messages[38], null, null, 0, null, null, 62, null));
    }

    // Decodes the message table used by run()
    private static void initMessages() {
        messages = new String[]{StringDecoder.a("", 329087702), StringDecoder.a("", -484048366), StringDecoder.a("", -1341885181), StringDecoder.a("", 881957932), StringDecoder.a("", 981324217), StringDecoder.a("", -932193869), StringDecoder.a("", -183671061), StringDecoder.a("", -1728428734), StringDecoder.a("", -377748032), StringDecoder.a("", 2060306325), StringDecoder.a("", -1208831435), StringDecoder.a("", -1070465057), StringDecoder.a("", 1971483828), StringDecoder.a("", -1489379773), StringDecoder.a("", -268046958), StringDecoder.a("", 1143361254), StringDecoder.a("", 604415262), StringDecoder.a("", -842005787), StringDecoder.a("", 754071724), StringDecoder.a("", -1991650402), StringDecoder.a("", 304701540), StringDecoder.a("", 268368427), StringDecoder.a("", 9469698), StringDecoder.a("", -1729336959), StringDecoder.a("", 24645979), StringDecoder.a("", 300186491), StringDecoder.a("", -563771560), StringDecoder.a("", 1273869109), StringDecoder.a("", -1783574328), StringDecoder.a("", 172976960), StringDecoder.a("", 370303591), StringDecoder.a("", -1025862647), StringDecoder.a("", -293790551), StringDecoder.a("", -685599411), StringDecoder.a("", 509582654), StringDecoder.a("", -1401296107), StringDecoder.a("", -2048251160), StringDecoder.a("", -961854506), StringDecoder.a("", -1595897515), StringDecoder.a("", -1775728358), StringDecoder.a("", -1736830141), StringDecoder.a("", -19563677), StringDecoder.a("", 2064781842), StringDecoder.a("", 857107864), StringDecoder.a("", -527833607), StringDecoder.a("", 1646730363), StringDecoder.a("", -950195033), StringDecoder.a("", -1569707564), StringDecoder.a("", -256115919), StringDecoder.a("", 1909411041), StringDecoder.a("", -512580036), StringDecoder.a("", -746810985), StringDecoder.a("", 1674571750), StringDecoder.a("", 577131204), StringDecoder.a("", -1315270283), StringDecoder.a("", -1073412365), StringDecoder.a("", 926847115), StringDecoder.a("", -2049045193), StringDecoder.a("", 1737745138), StringDecoder.a("", 1133645387), StringDecoder.a("", 1093482577), StringDecoder.a("", 811577117), StringDecoder.a("", 903759179), StringDecoder.a("", -1799378831), StringDecoder.a("", -1167274417), StringDecoder.a("", -1286849291), StringDecoder.a("", -2071345811), StringDecoder.a("", 2108215186), StringDecoder.a("", 721720492), StringDecoder.a("", -211020339)};
    }

    static {
        HelpCommand.initMessages();
    }
}
