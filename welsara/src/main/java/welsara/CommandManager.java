/*
 * Routes commands for the platform. dispatch drops blank arguments, looks up a command by label,
 * checks its permission and schedules a CommandTask through the plugin; labels with no registered
 * command go to a fallback command with normalized arguments. Tab completion runs only when there
 * are arguments and the sender holds a set permission. onEnable enables the configuration
 * component, registers this manager as a controller, then wraps each subcommand and a fixed list
 * of fallback commands in CommandEntry objects with aliases. addCommand accepts only CommandEntry
 * instances, getCommands filters the registry's result, and every text value comes from the static
 * strings table filled when the class initializes.
 */
package welsara;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Version(version = 2)
final class CommandManager extends CommandRegistry {

	@Override
	public List tabComplete(@Nullable RegisteredCommand command, @NotNull String label, @NotNull PlatformSender sender, @NotNull String[] args) {
        // The empty list is returned in two cases: no arguments, or the sender lacks the
        // permission at strings[153]. The command may be null here and is passed through to the
        // shared tab completer unchanged.
        return args.length != 0 && sender.hasPermission(strings[153]) ? CommandInfo.tabCompleter.complete(command, label, sender, this.plugin, args) : CollectionUtils.emptyList();
    }

	@Override
	public void execute(@NotNull RegisteredCommand command, @NotNull PlatformSender sender, @NotNull String[] args) {
        // The label handed to dispatch is the command's registered name, so the alias the sender
        // typed is not what dispatch sees.
        this.dispatch(sender, command.getName(), args);
    }

	@Override
	public void dispatch(@NotNull PlatformSender sender, @NotNull String label, @NotNull String[] args) {
        // blank arguments are dropped; the original array is reused when there are none
        boolean noneBlank = true;
        // The first pass only checks for a blank argument and stops at the first one, so the
        // common case of no blanks allocates nothing.
        for (String arg : args) {
            if (StringUtils.isBlank(arg)) {
                noneBlank = false;
                break;
            }
        }
        String[] filteredArgs;
        if (noneBlank) {
            filteredArgs = args;
        } else {
            List<String> nonBlankArgs = new ArrayList<>();
            for (String arg : args) {
                if (!StringUtils.isBlank(arg)) {
                    nonBlankArgs.add(arg);
                }
            }
            // The result is sized to the kept arguments; for example ["a", " ", "b"] becomes ["a",
            // "b"], and an array of only blanks becomes an empty array.
            filteredArgs = nonBlankArgs.toArray(new String[0]);
        }
        // The label is reduced with substringBefore before lookup, and this reduced label, not the
        // raw one, is used both to find the command and as the label passed to CommandTask.
        String label1 = StringUtils.substringBefore(label, strings[4], null, 2, null);
        CommandInfo info = (CommandInfo)this.getCommand(label1);
        if (info != null) {
            String permission = info.getPermission();
            // A command whose permission is null runs for any sender; a denied sender gets the
            // no-permission message and nothing is scheduled.
            if (permission != null && !sender.hasPermission(permission)) {
                MessageSender.instance.send(sender, MessageTemplates.noPermission);
                return;
            }
            // The command runs as a task handed to the plugin rather than inside dispatch, and the
            // already filtered arguments are the ones it receives.
            this.plugin.runTask(new CommandTask(sender, filteredArgs, info, label1));
            return;
        }
        // unknown label: hand the resolved arguments to the fallback command
        String[] newArgs = CommandResolver.normalizeArgs(CommandInfo.tabCompleter, label1, filteredArgs);
        // The fallback is looked up under a fixed name, but the task still receives label1, so the
        // fallback can see which label was actually typed.
        CommandInfo fallback = (CommandInfo)this.getCommand(strings[5]);
        if (fallback != null) {
            this.plugin.runTask(new CommandTask(sender, newArgs, fallback, label1));
            return;
        }
        ErrorFactory.create();
        // reached only if create() returns normally
        throw null;
    }

    /**
     * The plugin goes to CommandRegistry's constructor; the this.plugin field read throughout this
     * class is inherited from there.
     */
    public CommandManager(@NotNull Platform plugin) {
        super(plugin);
    }

	@Override
	public void onEnable() {
        ((ConfigService)this.plugin.getComponent(ConfigService.class)).onEnable();
        super.onEnable();
        this.plugin.registerController(this);
        Collection subcommands = this.getSubcommands();
        // The list's starting capacity is derived from the subcommand collection, with 10 as the
        // default passed in.
        Collection entries = new ArrayList(CollectionUtils.collectionSizeOrDefault(subcommands, 10));
        for (RegisteredCommand subcmd : (Iterable<RegisteredCommand>)subcommands) {
            String string = subcmd.getName();
            String[] stringArray = null;
            // A matching hash alone does not pick a case: equals must confirm the name, otherwise
            // stringArray stays null and the default alias below is used.
            switch (string.hashCode()) {
                case 712910260: {
                    if (!string.equals(strings[11])) break;
                    stringArray = new String[]{strings[20], strings[21]};
                    break;
                }
                case 926934164: {
                    if (!string.equals(strings[12])) break;
                    stringArray = new String[]{strings[18], strings[19]};
                    break;
                }
                case -1320563219: {
                    if (!string.equals(strings[10])) break;
                    // One subcommand name gets five aliases, and two others get two each.
                    stringArray = new String[]{strings[13], strings[14], strings[15], strings[16], strings[17]};
                    break;
                }
                default: {
                    break;
                }
            }
            if (stringArray == null) {
                // Any other subcommand gets a single alias made by prefixing strings[22] to its
                // name; for a name "x" the alias array is {strings[22] + "x"}.
                stringArray = new String[]{strings[22] + string};
            }
            // Arrays.copyOf gives each entry its own alias array rather than one shared with the
            // switch.
            CommandEntry commandEntry = new CommandEntry(subcmd, this.plugin, null, Arrays.copyOf(stringArray, stringArray.length), 4, null);
            entries.add(commandEntry);
        }
        // Registration starts only after the loop over subcommands has finished building every
        // entry.
        for (RegisteredCommand entry : (Iterable<RegisteredCommand>)entries) {
            this.addCommand(entry);
        }
        // Fourteen fallback command names are created here, each independent of the subcommands
        // above.
        String[] stringArray = new String[]{strings[23], strings[24], strings[25], strings[26], strings[27], strings[28], strings[29], strings[30], strings[31], strings[32], strings[33], strings[34], strings[35], strings[36]};
        for (String string : stringArray) {
            // Each composed string begins with strings[37] and ends with either a mapped value or
            // the name itself.
            StringBuilder stringBuilder = new StringBuilder().append(strings[37]);
            String string2 = string;
            // Eight of the names are mapped onto one of five shared values (strings[46] to
            // strings[50]); a name that matches no case, or whose hash matches but equals fails,
            // is appended unchanged.
            switch (string2.hashCode()) {
                case -1396405339: {
                    if (!string2.equals(strings[38])) break;
                    string2 = strings[50];
                    break;
                }
                case -1062781696: {
                    if (!string2.equals(strings[42])) break;
                    string2 = strings[49];
                    break;
                }
                case -840405966: {
                    if (!string2.equals(strings[43])) break;
                    string2 = strings[47];
                    break;
                }
                case -840127329: {
                    if (!string2.equals(strings[40])) break;
                    string2 = strings[48];
                    break;
                }
                case 93503862: {
                    if (!string2.equals(strings[41])) break;
                    string2 = strings[50];
                    break;
                }
                case 111426262: {
                    if (!string2.equals(strings[39])) break;
                    string2 = strings[46];
                    break;
                }
                case 1231784084: {
                    if (!string2.equals(strings[44])) break;
                    string2 = strings[49];
                    break;
                }
                case 1979386420: {
                    if (!string2.equals(strings[45])) break;
                    string2 = strings[50];
                }
            }
            // The FallbackCommand gets both the plain name and the composed string, plus this
            // manager.
            RegisteredCommand fcs = new FallbackCommand(string, stringBuilder.append(string2).toString(), this);
            String name = fcs.getName();
            String[] aliases = null;
            // Aliases follow the same scheme as for subcommands: three names get fixed sets of
            // five, two and two, checked by hash then equals.
            switch (name.hashCode()) {
                case -1320563219: {
                    if (!name.equals(strings[53])) break;
                    aliases = new String[]{strings[56], strings[57], strings[58], strings[59], strings[60]};
                    break;
                }
                case 712910260: {
                    if (!name.equals(strings[54])) break;
                    aliases = new String[]{strings[63], strings[64]};
                    break;
                }
                case 926934164: {
                    if (!name.equals(strings[55])) break;
                    aliases = new String[]{strings[61], strings[62]};
                    break;
                }
                default: {
                    break;
                }
            }
            if (aliases == null) {
                // Any other fallback name gets one alias made by prefixing strings[65] to its
                // name.
                aliases = new String[]{strings[65] + name};
            }
            // Wrapping in CommandEntry is required, since addCommand in this class ignores
            // anything that is not a CommandEntry.
            this.addCommand(new CommandEntry(fcs, this.plugin, null, Arrays.copyOf(aliases, aliases.length), 4, null));
        }
    }

    /**
     * Fills the static table that every strings[i] lookup in this class reads; indices up to 153
     * are used, so the table must have at least 154 entries.
     */
    private static final void initStrings() {
        strings = new String[]{StringDecoder.decode("", 339179009), StringDecoder.decode("", -196511431), StringDecoder.decode("", -2077949927), StringDecoder.decode("", -392922991), StringDecoder.decode("", 19867674), StringDecoder.decode("", 1571981297), StringDecoder.decode("", 1677503276), StringDecoder.decode("", -1674574546), StringDecoder.decode("", 547460470), StringDecoder.decode("", 931663655), StringDecoder.decode("", 1984266976), StringDecoder.decode("", 605276808), StringDecoder.decode("", 954100301), StringDecoder.decode("", -700070968), StringDecoder.decode("", 940484922), StringDecoder.decode("", 1845522559), StringDecoder.decode("", -60286427), StringDecoder.decode("", 1676716061), StringDecoder.decode("", 1112456982), StringDecoder.decode("", 1471046083), StringDecoder.decode("", 1623959308), StringDecoder.decode("", 1294748291), StringDecoder.decode("", -1178562237), StringDecoder.decode("", 1118873132), StringDecoder.decode("", 1716834434), StringDecoder.decode("", -351316623), StringDecoder.decode("", -2013113246), StringDecoder.decode("", -32908144), StringDecoder.decode("", 887588301), StringDecoder.decode("", -1521065176), StringDecoder.decode("", 2130267079), StringDecoder.decode("", -1512147782), StringDecoder.decode("", 239221696), StringDecoder.decode("", 568197830), StringDecoder.decode("", -4394688), StringDecoder.decode("", 2105395172), StringDecoder.decode("", 1395212090), StringDecoder.decode("", -2055115957), StringDecoder.decode("", 843241720), StringDecoder.decode("", -860218842), StringDecoder.decode("", -688326556), StringDecoder.decode("", 1139845757), StringDecoder.decode("", 2078663756), StringDecoder.decode("", -913096631), StringDecoder.decode("", -1770981849), StringDecoder.decode("", 1848547347), StringDecoder.decode("", -318357230), StringDecoder.decode("", -288095077), StringDecoder.decode("", -142212022), StringDecoder.decode("", 828477092), StringDecoder.decode("", 1687327877), StringDecoder.decode("", 691811798), StringDecoder.decode("", 2113370975), StringDecoder.decode("", -1830903575), StringDecoder.decode("", -99582277), StringDecoder.decode("", -481573948), StringDecoder.decode("", 977719059), StringDecoder.decode("", 1002334805), StringDecoder.decode("", 1964121483), StringDecoder.decode("", -226653303), StringDecoder.decode("", -1741751179), StringDecoder.decode("", -36953851), StringDecoder.decode("", -267261455), StringDecoder.decode("", -1467728080), StringDecoder.decode("", 1321409265), StringDecoder.decode("", -1793015384), StringDecoder.decode("", 2086094768), StringDecoder.decode("", -1067440414), StringDecoder.decode("", -1736990038), StringDecoder.decode("", -1201315604), StringDecoder.decode("", 775080736), StringDecoder.decode("", 624381220), StringDecoder.decode("", -1747386707), StringDecoder.decode("", -877933396), StringDecoder.decode("", 1804855709), StringDecoder.decode("", -1836429826), StringDecoder.decode("", 643172219), StringDecoder.decode("", 1929926872), StringDecoder.decode("", 1442411135), StringDecoder.decode("", -366541283), StringDecoder.decode("", -518921903), StringDecoder.decode("", 1679770467), StringDecoder.decode("", 1366308278), StringDecoder.decode("", -1943136147), StringDecoder.decode("", -1397281527), StringDecoder.decode("", -1377847101), StringDecoder.decode("", 915495189), StringDecoder.decode("", 1965366643), StringDecoder.decode("", 6949287), StringDecoder.decode("", -222238740), StringDecoder.decode("", -1725239450), StringDecoder.decode("", 183084834), StringDecoder.decode("", 998487063), StringDecoder.decode("", 1548652351), StringDecoder.decode("", -353520282), StringDecoder.decode("", 672804496), StringDecoder.decode("", -492072575), StringDecoder.decode("", 548496359), StringDecoder.decode("", 298618709), StringDecoder.decode("", 1013827480), StringDecoder.decode("", -999418240), StringDecoder.decode("", 455628114), StringDecoder.decode("", 610342944), StringDecoder.decode("", -1438391077), StringDecoder.decode("", -7650890), StringDecoder.decode("", 573682118), StringDecoder.decode("", -228134452), StringDecoder.decode("", 284894665), StringDecoder.decode("", -1457867216), StringDecoder.decode("", -2048502364), StringDecoder.decode("", 1211520903), StringDecoder.decode("", -420646505), StringDecoder.decode("", -5890289), StringDecoder.decode("", 537748170), StringDecoder.decode("", -613676916), StringDecoder.decode("", -1148506313), StringDecoder.decode("", 30565174), StringDecoder.decode("", -420966055), StringDecoder.decode("", 1397781614), StringDecoder.decode("", -978090405), StringDecoder.decode("", 1055387347), StringDecoder.decode("", 314553008), StringDecoder.decode("", 842300732), StringDecoder.decode("", -698641265), StringDecoder.decode("", 122132436), StringDecoder.decode("", -1290824241), StringDecoder.decode("", 2065407712), StringDecoder.decode("", -448182709), StringDecoder.decode("", -60489992), StringDecoder.decode("", 1312710186), StringDecoder.decode("", -1991244568), StringDecoder.decode("", 43495372), StringDecoder.decode("", -1636373687), StringDecoder.decode("", -1883012101), StringDecoder.decode("", 1016477991), StringDecoder.decode("", 1264385311), StringDecoder.decode("", 1175046188), StringDecoder.decode("", 1308403584), StringDecoder.decode("", 714211747), StringDecoder.decode("", -521765638), StringDecoder.decode("", 186248452), StringDecoder.decode("", 55938875), StringDecoder.decode("", 2103015532), StringDecoder.decode("", 1976512505), StringDecoder.decode("", -1326629305), StringDecoder.decode("", -1133195938), StringDecoder.decode("", 108544636), StringDecoder.decode("", -1415930797), StringDecoder.decode("", 1583112529), StringDecoder.decode("", -1425298517), StringDecoder.decode("", 1325117181), StringDecoder.decode("", -1161671784), StringDecoder.decode("", -598233012), StringDecoder.decode("", 1553330944), StringDecoder.decode("", -1336384902)};
    }

    @Override
    public Collection getCommands() {
        // Entries matching CommandFilter.predicate are removed from the collection that the
        // superclass returns, and that same collection is handed back.
        Collection commands = super.getCommands();
        commands.removeIf(CommandFilter.predicate);
        return commands;
    }

    @Override
    public void addCommand(@Nullable RegisteredCommand command) {
        // Any other command type, and null, is ignored without error, so only CommandEntry objects
        // ever reach the registry through this method.
        if (command instanceof CommandEntry) {
            super.addCommand(command);
        }
    }
    private static final String emptyFieldA = "";
    private static final String separatorTop = "###########################################################";
    private static final String emptyFieldB = "";
    private static final String emptyFieldC = "";
    private static final String emptyFieldD = "";
    private static final String emptyFieldE = "";
    private static final String emptyFieldF = "";
    private static final String emptyFieldG = "";
    private static final String emptyFieldH = "";
    private static final String separatorBottom = "###########################################################";
    /**
     * Assigned once by the static initializer and only read afterward.
     */
    private static String[] strings;

    static {
        // Runs when the class is initialized, so the table is in place before any instance method
        // or static lookup reads it.
        CommandManager.initStrings();
    }
}
