/*
 * Turns a Source into an Iterable through the static toIterable. toIterable first passes the
 * source to Checks.checkNotNull and then wraps it in a new SourceIterable. The second argument of
 * that check comes from a static String table, encodedStrings. The table is built once during
 * class initialization: the static block calls initStrings, which fills it from 317
 * StringDecoder.decode calls. Because the table is filled before toIterable's body can run, the
 * lookup of entry 304 always finds the array in place.
 */
package welsara;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class, returns an Iterable for any Source object
 */
class LookupTable extends AbstractSource {

    private static final String blankKeyA = "";
    private static final String separatorTop = "###########################################################";
    private static final String blankKeyB = "";

    private static final String blankKeyC = "";

    private static final String blankKeyD = "";

    private static final String blankKeyE = "";

    private static final String blankKeyF = "";

    private static final String blankKeyG = "";

    private static final String blankKeyH = "";
    private static final String separatorBottom = "###########################################################";

    static {
        // Java runs this block once, on the first active use of LookupTable, so the table exists
        // before toIterable can execute. If any decode call inside initStrings throws, class
        // initialization fails with an ExceptionInInitializerError, and later uses of the class
        // get NoClassDefFoundError instead of retrying.
        LookupTable.initStrings();
    }

    /**
     * This field is declared below the static block and has no initializer, so nothing resets it
     * after initStrings has assigned it. Adding any initializer here, even an explicit null, would
     * run after the block, overwrite the table, and break the index 304 lookup in toIterable. The
     * field is not final, so only this class's own code keeps it stable; the shown code assigns it
     * only inside initStrings.
     */
    private static String[] encodedStrings;

    /**
     * Builds the whole table eagerly in a single array expression, so every entry is produced at
     * class load whether or not it is ever read. Each element is the result of one
     * StringDecoder.decode call with an empty first argument and an int second argument. The
     * position of each call in the list is its index, so inserting or removing an element shifts
     * every later index, including the 304 used by toIterable. It is called only from the static
     * initializer.
     */
    private static final void initStrings() {
        // The array holds 317 elements, arranged as 39 groups of eight plus a final five, so valid
        // indices run from 0 to 316. Java accepts the comma after the last element and adds no
        // extra element for it. Index 304 is the first of the eight elements in the 39th group,
        // the one built with 1756560808.
        encodedStrings = new String[] {
            StringDecoder.decode("", -156796046), StringDecoder.decode("", 1848838206), StringDecoder.decode("", -1038770289), StringDecoder.decode("", -1547868966), StringDecoder.decode("", 1834963092), StringDecoder.decode("", -673255484), StringDecoder.decode("", 1591913640), StringDecoder.decode("", -1237565915), 
            StringDecoder.decode("", -1748365554), StringDecoder.decode("", 1085377421), StringDecoder.decode("", 264737784), StringDecoder.decode("", -1052723257), StringDecoder.decode("", -1232925438), StringDecoder.decode("", 1948299286), StringDecoder.decode("", -1961994023), StringDecoder.decode("", 1055137207), 
            StringDecoder.decode("", 238179183), StringDecoder.decode("", -1671092887), StringDecoder.decode("", -1257037284), StringDecoder.decode("", 735746681), StringDecoder.decode("", -906514181), StringDecoder.decode("", -2013373414), StringDecoder.decode("", 1681946809), StringDecoder.decode("", -1275236416), 
            StringDecoder.decode("", -80885639), StringDecoder.decode("", -568577252), StringDecoder.decode("", 618459517), StringDecoder.decode("", -1643365621), StringDecoder.decode("", 1531660820), StringDecoder.decode("", -993285479), StringDecoder.decode("", -299491533), StringDecoder.decode("", 318635757), 
            StringDecoder.decode("", -1477425604), StringDecoder.decode("", -534102835), StringDecoder.decode("", -492582518), StringDecoder.decode("", -171633115), StringDecoder.decode("", 98698003), StringDecoder.decode("", -2099559555), StringDecoder.decode("", 550173553), StringDecoder.decode("", 1316132798), 
            StringDecoder.decode("", 838698244), StringDecoder.decode("", -546484782), StringDecoder.decode("", 1954258870), StringDecoder.decode("", 274543499), StringDecoder.decode("", -1207098712), StringDecoder.decode("", -375165350), StringDecoder.decode("", -1759182680), StringDecoder.decode("", 1584128278), 
            StringDecoder.decode("", -372480061), StringDecoder.decode("", -676409581), StringDecoder.decode("", -1216996141), StringDecoder.decode("", -1750230923), StringDecoder.decode("", 1309306232), StringDecoder.decode("", -1431629242), StringDecoder.decode("", -1194577109), StringDecoder.decode("", -19772420), 
            StringDecoder.decode("", -927084456), StringDecoder.decode("", 1231233770), StringDecoder.decode("", -197368852), StringDecoder.decode("", 1918717509), StringDecoder.decode("", -1247827590), StringDecoder.decode("", 2091746447), StringDecoder.decode("", 1062578753), StringDecoder.decode("", -1005694920), 
            StringDecoder.decode("", -1209458093), StringDecoder.decode("", -1430870171), StringDecoder.decode("", 352177216), StringDecoder.decode("", 970158408), StringDecoder.decode("", -422913380), StringDecoder.decode("", -1669101885), StringDecoder.decode("", -869936892), StringDecoder.decode("", 807681671), 
            StringDecoder.decode("", -1506915287), StringDecoder.decode("", 1878145486), StringDecoder.decode("", 606739235), StringDecoder.decode("", 684112573), StringDecoder.decode("", 1993757405), StringDecoder.decode("", 1087536583), StringDecoder.decode("", 1836024461), StringDecoder.decode("", -2140736691), 
            StringDecoder.decode("", 1715119728), StringDecoder.decode("", 957397940), StringDecoder.decode("", -809907284), StringDecoder.decode("", 914582743), StringDecoder.decode("", -762062912), StringDecoder.decode("", 947368011), StringDecoder.decode("", -1934448942), StringDecoder.decode("", -520171875), 
            StringDecoder.decode("", 1113686095), StringDecoder.decode("", 281789328), StringDecoder.decode("", -987348369), StringDecoder.decode("", 1419794828), StringDecoder.decode("", 401812873), StringDecoder.decode("", 2066574649), StringDecoder.decode("", 802328526), StringDecoder.decode("", 196563357), 
            StringDecoder.decode("", -227909342), StringDecoder.decode("", -28115421), StringDecoder.decode("", 2116856327), StringDecoder.decode("", 306648241), StringDecoder.decode("", -1711359297), StringDecoder.decode("", 488409144), StringDecoder.decode("", 1851485949), StringDecoder.decode("", 723077782), 
            StringDecoder.decode("", 843609713), StringDecoder.decode("", 1081299454), StringDecoder.decode("", 1574349484), StringDecoder.decode("", -232266076), StringDecoder.decode("", -521782760), StringDecoder.decode("", 1691275214), StringDecoder.decode("", -2088915720), StringDecoder.decode("", -454430437), 
            StringDecoder.decode("", -576322795), StringDecoder.decode("", 1694500510), StringDecoder.decode("", 1081488473), StringDecoder.decode("", 742466686), StringDecoder.decode("", -2105573879), StringDecoder.decode("", 1183363525), StringDecoder.decode("", -1521505426), StringDecoder.decode("", 351939718), 
            StringDecoder.decode("", -1029018041), StringDecoder.decode("", 1179660015), StringDecoder.decode("", 1229742523), StringDecoder.decode("", -1308905226), StringDecoder.decode("", 1646644162), StringDecoder.decode("", -1055514853), StringDecoder.decode("", -240948323), StringDecoder.decode("", 2047814533), 
            StringDecoder.decode("", -481656052), StringDecoder.decode("", -650044734), StringDecoder.decode("", 251146134), StringDecoder.decode("", -1695255082), StringDecoder.decode("", 838747626), StringDecoder.decode("", -659699017), StringDecoder.decode("", -1124269198), StringDecoder.decode("", -869271562), 
            StringDecoder.decode("", 883647809), StringDecoder.decode("", 714963850), StringDecoder.decode("", -2145822747), StringDecoder.decode("", 381322653), StringDecoder.decode("", 522030281), StringDecoder.decode("", -1687337941), StringDecoder.decode("", 216103933), StringDecoder.decode("", -694496115), 
            StringDecoder.decode("", 1094248416), StringDecoder.decode("", -1354439203), StringDecoder.decode("", -1204368415), StringDecoder.decode("", 1275508648), StringDecoder.decode("", 737217194), StringDecoder.decode("", -355212037), StringDecoder.decode("", -1380465834), StringDecoder.decode("", 848837743), 
            StringDecoder.decode("", 1185458647), StringDecoder.decode("", 1793798643), StringDecoder.decode("", 798017158), StringDecoder.decode("", 1168717355), StringDecoder.decode("", 2024913606), StringDecoder.decode("", 1989091163), StringDecoder.decode("", -327105900), StringDecoder.decode("", 1084043088), 
            StringDecoder.decode("", -2146534505), StringDecoder.decode("", -178885058), StringDecoder.decode("", -853791418), StringDecoder.decode("", 2014054023), StringDecoder.decode("", -777229910), StringDecoder.decode("", 1939547884), StringDecoder.decode("", 2146317390), StringDecoder.decode("", -556072302), 
            StringDecoder.decode("", -194313095), StringDecoder.decode("", 1003628899), StringDecoder.decode("", 1040538361), StringDecoder.decode("", 147058178), StringDecoder.decode("", -1839596401), StringDecoder.decode("", 651055412), StringDecoder.decode("", 2004189112), StringDecoder.decode("", -1841810323), 
            StringDecoder.decode("", -1893655798), StringDecoder.decode("", -728507911), StringDecoder.decode("", 2005638726), StringDecoder.decode("", -937574420), StringDecoder.decode("", 2093768329), StringDecoder.decode("", 1519526648), StringDecoder.decode("", -659407230), StringDecoder.decode("", -1965819305), 
            StringDecoder.decode("", 2061975885), StringDecoder.decode("", 1702803099), StringDecoder.decode("", -1326448852), StringDecoder.decode("", -2066106435), StringDecoder.decode("", 969378671), StringDecoder.decode("", 1447874469), StringDecoder.decode("", 1990198466), StringDecoder.decode("", 1992276501), 
            StringDecoder.decode("", -255362015), StringDecoder.decode("", -98065320), StringDecoder.decode("", -1384753515), StringDecoder.decode("", 501859991), StringDecoder.decode("", 2107318095), StringDecoder.decode("", 584980725), StringDecoder.decode("", -985963987), StringDecoder.decode("", -1424510568), 
            StringDecoder.decode("", -1906421660), StringDecoder.decode("", 1972983011), StringDecoder.decode("", -1486332478), StringDecoder.decode("", -536035393), StringDecoder.decode("", -383635414), StringDecoder.decode("", -2130097305), StringDecoder.decode("", -1950464140), StringDecoder.decode("", -346787858), 
            StringDecoder.decode("", 1606506957), StringDecoder.decode("", 1363593583), StringDecoder.decode("", 249574436), StringDecoder.decode("", -1606249684), StringDecoder.decode("", -946309384), StringDecoder.decode("", 368291826), StringDecoder.decode("", 229971972), StringDecoder.decode("", -2126722854), 
            StringDecoder.decode("", -64360161), StringDecoder.decode("", 156025281), StringDecoder.decode("", -622553335), StringDecoder.decode("", -1244169310), StringDecoder.decode("", 1563498175), StringDecoder.decode("", 1273905030), StringDecoder.decode("", 1253230165), StringDecoder.decode("", -1088668794), 
            StringDecoder.decode("", 2138864259), StringDecoder.decode("", 892360408), StringDecoder.decode("", 198196265), StringDecoder.decode("", -879182944), StringDecoder.decode("", -770583719), StringDecoder.decode("", 2045773068), StringDecoder.decode("", -2019755640), StringDecoder.decode("", -1189638621), 
            StringDecoder.decode("", 747393893), StringDecoder.decode("", -1155527818), StringDecoder.decode("", -1962515129), StringDecoder.decode("", 1606054791), StringDecoder.decode("", 2063106119), StringDecoder.decode("", -728051673), StringDecoder.decode("", 1420684249), StringDecoder.decode("", -921728525), 
            StringDecoder.decode("", 1167944545), StringDecoder.decode("", 598983666), StringDecoder.decode("", 1564847884), StringDecoder.decode("", 906787170), StringDecoder.decode("", -1302690680), StringDecoder.decode("", -433486241), StringDecoder.decode("", -1191428650), StringDecoder.decode("", 2075831582), 
            StringDecoder.decode("", 1702703798), StringDecoder.decode("", 1207295126), StringDecoder.decode("", 1237247561), StringDecoder.decode("", 385989150), StringDecoder.decode("", -234739646), StringDecoder.decode("", -1114348294), StringDecoder.decode("", 616788397), StringDecoder.decode("", -1822510316), 
            StringDecoder.decode("", -1273865489), StringDecoder.decode("", 1118755193), StringDecoder.decode("", 1369707577), StringDecoder.decode("", 1796556665), StringDecoder.decode("", -1436555371), StringDecoder.decode("", -668630626), StringDecoder.decode("", 1400810434), StringDecoder.decode("", 276597398), 
            StringDecoder.decode("", -1260045976), StringDecoder.decode("", 284320907), StringDecoder.decode("", -314027811), StringDecoder.decode("", -1137019541), StringDecoder.decode("", 193128915), StringDecoder.decode("", 187414437), StringDecoder.decode("", 879052012), StringDecoder.decode("", -550101613), 
            StringDecoder.decode("", -478363214), StringDecoder.decode("", -260415745), StringDecoder.decode("", -2030028964), StringDecoder.decode("", -1020388600), StringDecoder.decode("", 796442099), StringDecoder.decode("", -719826239), StringDecoder.decode("", -1630626362), StringDecoder.decode("", -746410802), 
            StringDecoder.decode("", -607425421), StringDecoder.decode("", -186259978), StringDecoder.decode("", -353328785), StringDecoder.decode("", -1221572609), StringDecoder.decode("", 1918852889), StringDecoder.decode("", 1606910883), StringDecoder.decode("", -147849279), StringDecoder.decode("", -1847819108), 
            StringDecoder.decode("", 1645415406), StringDecoder.decode("", -595224522), StringDecoder.decode("", -1723775432), StringDecoder.decode("", -90479834), StringDecoder.decode("", 1623277806), StringDecoder.decode("", -1677191738), StringDecoder.decode("", -1720468465), StringDecoder.decode("", -160327395), 
            StringDecoder.decode("", 669463011), StringDecoder.decode("", 352670410), StringDecoder.decode("", 695295884), StringDecoder.decode("", 100653290), StringDecoder.decode("", 443946236), StringDecoder.decode("", 391542205), StringDecoder.decode("", -1716300008), StringDecoder.decode("", 1273456714), 
            StringDecoder.decode("", 1756560808), StringDecoder.decode("", -57002094), StringDecoder.decode("", -1922394832), StringDecoder.decode("", 531948257), StringDecoder.decode("", -2102034026), StringDecoder.decode("", -1517789857), StringDecoder.decode("", 463072543), StringDecoder.decode("", 1277963820), 
            StringDecoder.decode("", -1599406070), StringDecoder.decode("", -481376450), StringDecoder.decode("", 140430766), StringDecoder.decode("", -581841423), StringDecoder.decode("", -944915671),
        };
    }

    public static final Iterable toIterable(@NotNull final Source source) {
        // The check runs before the wrapper is built, so whatever Checks.checkNotNull does with a
        // null source happens at this call and not later, when the result is iterated. Its second
        // argument is entry 304 of the table. That read depends on initStrings having produced at
        // least 305 elements, which the 317-element table meets.
        Checks.checkNotNull(source, LookupTable.encodedStrings[304]);
        int i = 0;
        // A new SourceIterable is created on every call, with the same source reference that was
        // passed in. Nothing is cached, so two calls with one source give two distinct Iterable
        // objects. The cast only changes the static type to the raw Iterable declared as the
        // return type.
        return (Iterable)new SourceIterable(source);
    }

}
