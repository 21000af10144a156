/*
 * Registers and runs punishment subcommands. Registration wraps each command the superclass knows,
 * plus a set of extra entries, in a PunishmentSubcommand whose aliases depend on its name, and
 * dispatch passes on only such wrappers. executeCommand drops blank arguments and takes the
 * subcommand name from the label. It then checks that subcommand's permission and hands a
 * CommandTask to the plugin; names with no match go to a fallback subcommand instead. Tab
 * completion is passed to the shared completer only when there are arguments and the sender holds
 * a permission. Every name, alias, description part and permission comes from the lookups array,
 * which the static initializer fills before any method can read it.
 */
package welsara;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ClassMetadata(kind = 1)
final class PunishmentCommand extends CommandRegistry {

    /**
     * Filled once by initLookups. Methods read entries by fixed index, up to index 124, so
     * inserting, removing or reordering entries changes which names, aliases and permissions the
     * class uses.
     */
    private static String[] lookups;

    private static final String blankString0 = "";
    private static final String separatorTop = "###########################################################";
    private static final String blankString1 = "";
    private static final String blankString2 = "";
    private static final String blankString3 = "";
    private static final String blankString4 = "";
    private static final String blankString5 = "";
    private static final String blankString6 = "";
    private static final String blankString7 = "";
    private static final String separatorBottom = "###########################################################";

    static {
        // Runs when the class is initialized, so lookups is already filled when the constructor,
        // registration, execution or tab completion read it.
        initLookups();
    }

    @Override
    public void dispatch(@Nullable RegisteredCommand subcommand) {
        // Only PunishmentSubcommand instances reach the superclass; any other command, and null,
        // is silently ignored, which is why registerSubcommands wraps every command before
        // dispatching it.
        if (subcommand instanceof PunishmentSubcommand) {
            super.dispatch(subcommand);
        }
    }

    @Override
    public void onSubcommand(@NotNull RegisteredCommand subcommand, @NotNull PlatformSender sender, @NotNull String[] args) {
        // The subcommand's own name is used as the label, so it goes through the same name lookup
        // and permission check as a typed label.
        String key = subcommand.getName();
        executeCommand(sender, key, args);
    }

    @Override
    public Collection getSubcommands() {
        // removeIf acts on whatever collection the superclass returned, dropping each entry that
        // SubcommandFilter.filter accepts before the result is handed back.
        Collection subcommands = super.getSubcommands();
        subcommands.removeIf((Predicate) SubcommandFilter.filter);
        return subcommands;
    }

    @Override
    public void registerSubcommands() {
        ((ErrorLogger) this.plugin.getComponent(ErrorLogger.class)).setup();
        // Steps run in this order: the error logger is set up, then the superclass registers its
        // subcommands, then this registry registers itself as a controller, and only then are the
        // wrappers built from what is registered.
        super.registerSubcommands();
        this.plugin.registerController((Controller) this);

        // Wrap every existing subcommand, with aliases depending on its name
        Collection existing = getAllSubcommands();
        // Capacity comes from CollectionUtils.sizeOrDefault with 10 as the default; it affects
        // only preallocation, not the result.
        Collection wrapped = new ArrayList<>(CollectionUtils.sizeOrDefault(existing, 10));
        for (RegisteredCommand it : (Iterable<RegisteredCommand>) existing) {
            String permission = it.getPermission();
            String name = it.getName();
            String[] aliases;
            label209: {
                // Switch on hashCode, then equals: a name whose hash matches but whose text
                // differs breaks out of the switch and takes the default alias. Three names get
                // fixed alias lists of five, two and two entries. Any other name gets one alias,
                // lookups[22] followed by the name; for a name "x" that is lookups[22] + "x".
                switch (name.hashCode()) {
                    case -1320563219:
                        if (name.equals(lookups[10])) {
                            aliases = new String[]{lookups[13], lookups[14], lookups[15], lookups[16], lookups[17]};
                            break label209;
                        }
                        break;
                    case 712910260:
                        if (name.equals(lookups[11])) {
                            aliases = new String[]{lookups[20], lookups[21]};
                            break label209;
                        }
                        break;
                    case 926934164:
                        if (name.equals(lookups[12])) {
                            aliases = new String[]{lookups[18], lookups[19]};
                            break label209;
                        }
                        break;
                    default:
                        break;
                }
                aliases = new String[]{lookups[22] + name};
            }
            // Each wrapper keeps the original command and its permission, and gets its own copy of
            // the alias array, of the same length.
            wrapped.add(new PunishmentSubcommand(it, this.plugin, permission, Arrays.copyOf(aliases, aliases.length)));
        }

        // All wrappers for the existing commands are built first and then dispatched in a separate
        // pass.
        for (RegisteredCommand it : (Iterable<RegisteredCommand>) wrapped) {
            dispatch(it);
        }

        // Additional fixed subcommands, each with a generated description
        for (String entryName : new String[]{lookups[23], lookups[24], lookups[25], lookups[26], lookups[27], lookups[28],
                lookups[29], lookups[30], lookups[31], lookups[32], lookups[33], lookups[34], lookups[35], lookups[36]}) {
            // Each description is lookups[37] followed by a suffix. Eight names map to one of five
            // shared suffixes, lookups[46] to lookups[50]; for example, the name equal to
            // lookups[41] gets lookups[37] + lookups[50]. Every other name, including one whose
            // hash matches but whose text does not, uses the entry name itself as the suffix.
            StringBuilder builder = new StringBuilder().append(lookups[37]);
            String suffix;
            switch (entryName.hashCode()) {
                case -1396405339:
                    if (entryName.equals(lookups[38])) {
                        suffix = lookups[50];
                        break;
                    }
                    suffix = entryName;
                    break;
                case -1062781696:
                    if (entryName.equals(lookups[42])) {
                        suffix = lookups[49];
                        break;
                    }
                    suffix = entryName;
                    break;
                case -840405966:
                    if (entryName.equals(lookups[43])) {
                        suffix = lookups[47];
                        break;
                    }
                    suffix = entryName;
                    break;
                case -840127329:
                    if (entryName.equals(lookups[40])) {
                        suffix = lookups[48];
                        break;
                    }
                    suffix = entryName;
                    break;
                case 93503862:
                    if (entryName.equals(lookups[41])) {
                        suffix = lookups[50];
                        break;
                    }
                    suffix = entryName;
                    break;
                case 111426262:
                    if (entryName.equals(lookups[39])) {
                        suffix = lookups[46];
                        break;
                    }
                    suffix = entryName;
                    break;
                case 1231784084:
                    if (entryName.equals(lookups[44])) {
                        suffix = lookups[49];
                        break;
                    }
                    suffix = entryName;
                    break;
                case 1979386420:
                    if (entryName.equals(lookups[45])) {
                        suffix = lookups[50];
                        break;
                    }
                    suffix = entryName;
                    break;
                default:
                    suffix = entryName;
                    break;
            }
            String description = builder.append(suffix).toString();
            // The new entry is built with this registry and then gets aliases in the same way as
            // the existing commands. Here the tables are lookups[53] to lookups[65], using the
            // same three hash cases.
            RegisteredCommand subcommand = (RegisteredCommand) new SubcommandEntry(entryName, description, this);
            String permission = subcommand.getPermission();
            String name = subcommand.getName();
            String[] aliases;
            label132: {
                switch (name.hashCode()) {
                    case -1320563219:
                        if (name.equals(lookups[53])) {
                            aliases = new String[]{lookups[56], lookups[57], lookups[58], lookups[59], lookups[60]};
                            break label132;
                        }
                        break;
                    case 712910260:
                        if (name.equals(lookups[54])) {
                            aliases = new String[]{lookups[63], lookups[64]};
                            break label132;
                        }
                        break;
                    case 926934164:
                        if (name.equals(lookups[55])) {
                            aliases = new String[]{lookups[61], lookups[62]};
                            break label132;
                        }
                        break;
                    default:
                        break;
                }
                aliases = new String[]{lookups[65] + name};
            }
            // Unlike the existing commands, each extra entry is wrapped and dispatched at once,
            // inside the loop.
            dispatch((RegisteredCommand) new PunishmentSubcommand(subcommand, this.plugin, permission, Arrays.copyOf(aliases, aliases.length)));
        }
    }

    @Override
    public void executeCommand(@NotNull PlatformSender sender, @NotNull String label, @NotNull String[] args) {
        // The first scan only checks for a blank argument, so in the common case the caller's
        // array is used as is and nothing is copied.
        boolean noneBlank = true;
        for (String element : args) {
            if (StringUtils.isBlank(element)) {
                noneBlank = false;
                break;
            }
        }

        String[] filteredArgs;
        if (noneBlank) {
            filteredArgs = args;
        } else {
            // A new array is built only when some argument is blank: it keeps the non-blank
            // arguments in their order, so a, (blank), b becomes a, b.
            Collection<String> destination = new ArrayList<>();
            for (String element : args) {
                if (!StringUtils.isBlank(element)) {
                    destination.add(element);
                }
            }
            filteredArgs = destination.toArray(new String[0]);
        }

        // The subcommand name is the part of the label before lookups[4], found with
        // StringUtils.substringBefore.
        String name = StringUtils.substringBefore(label, lookups[4], null, 2, null);
        CommandInfo info = (CommandInfo) this.findSubcommand(name);
        if (info != null) {
            String permission = info.getPermission();
            // A null permission means no check. A sender without the permission gets
            // Messages.noPermission, and nothing runs.
            if (permission != null && !sender.hasPermission(permission)) {
                MessageSender.instance.sendMessage(sender, (CharSequence) Messages.noPermission);
                return;
            }

            // The command does not run on this call stack; a CommandTask with the filtered
            // arguments, the info and the name is handed to plugin.execute.
            this.plugin.execute((Runnable) new CommandTask(sender, filteredArgs, info, name));
            return;
        }

        // Unknown names are handed to the fallback subcommand with resolved arguments
        String[] resolvedArgs = CommandResolver.resolve(CommandInfo.tabCompleter, name, filteredArgs);
        // The fallback is the subcommand registered under lookups[5]. It gets arguments rebuilt by
        // CommandResolver from the name and the filtered arguments, not the filtered arguments
        // themselves.
        CommandInfo fallback = (CommandInfo) this.findSubcommand(lookups[5]);
        if (fallback != null) {
            this.plugin.execute((Runnable) new CommandTask(sender, resolvedArgs, fallback, name));
            return;
        }
        // If no fallback subcommand is registered, ErrorFactory.create runs and the call ends by
        // throwing NullPointerException.
        ErrorFactory.create();
        throw new NullPointerException();
    }

    @Override
    public List tabComplete(@Nullable RegisteredCommand subcommand, @NotNull String label, @NotNull PlatformSender sender, @NotNull String[] args) {
        boolean noArgs = args.length == 0;
        // Returns the empty list from CollectionUtils if there are no arguments or the sender
        // lacks the permission in lookups[124]; otherwise the shared tabCompleter builds the list
        // from the subcommand, label, sender, plugin and arguments.
        return (!noArgs && sender.hasPermission(lookups[124])) ? CommandInfo.tabCompleter.complete(subcommand, label, sender, this.plugin, args) : CollectionUtils.empty();
    }

    /**
     * Only passes the platform to the superclass; registration happens later, in
     * registerSubcommands.
     */
    public PunishmentCommand(@NotNull Platform plugin) {
        super(plugin);
    }

    private static final void initLookups() {
        // Each entry is the result of StringDecoder.decode called with its own int argument. Its
        // place in the array is what every index lookup elsewhere in the class relies on.
        lookups = new String[]{StringDecoder.decode("", -1990472481), StringDecoder.decode("", 687022222), StringDecoder.decode("", 676517899), StringDecoder.decode("", -535638637), StringDecoder.decode("", -231161717), StringDecoder.decode("",
                -1106238422), StringDecoder.decode("", 1682718923), StringDecoder.decode("", -719034281), StringDecoder.decode("", -431234860), StringDecoder.decode("", 1391538126), StringDecoder.decode("", -555308095), StringDecoder.decode("",
                -602482559), StringDecoder.decode("", -101292422), StringDecoder.decode("", -394152817), StringDecoder.decode("", -503751294), StringDecoder.decode("", 609989205), StringDecoder.decode("", -949704885), StringDecoder.decode("",
                293999015), StringDecoder.decode("", -839851670), StringDecoder.decode("", -1684434562), StringDecoder.decode("", -15883494), StringDecoder.decode("", 1362604875), StringDecoder.decode("", -873810687), StringDecoder.decode("",
                -2066380740), StringDecoder.decode("", 778293430), StringDecoder.decode("", -1367286792), StringDecoder.decode("", -451896728), StringDecoder.decode("", 1674327392), StringDecoder.decode("", 748039637), StringDecoder.decode("",
                -856500592), StringDecoder.decode("", -456687831), StringDecoder.decode("", 1695057811), StringDecoder.decode("", 1238093058), StringDecoder.decode("", 427943351), StringDecoder.decode("", -1822743372), StringDecoder.decode("",
                -2141160076), StringDecoder.decode("", -692865622), StringDecoder.decode("", 1031476092), StringDecoder.decode("", 338234069), StringDecoder.decode("", 1267070071), StringDecoder.decode("", 1239281892), StringDecoder.decode("",
                1404448223), StringDecoder.decode("", 702171169), StringDecoder.decode("", 2034390834), StringDecoder.decode("", 1622546600), StringDecoder.decode("", 1013548790), StringDecoder.decode("", 1647639104), StringDecoder.decode("",
                -1679547327), StringDecoder.decode("", -214987852), StringDecoder.decode("", 734497756), StringDecoder.decode("", -178911459), StringDecoder.decode("", 1959902852), StringDecoder.decode("", 1765714736), StringDecoder.decode("",
                -665997336), StringDecoder.decode("", 1776118172), StringDecoder.decode("", 1741171772), StringDecoder.decode("", -333152477), StringDecoder.decode("", 836209711), StringDecoder.decode("", -1040842498), StringDecoder.decode("",
                1659295759), StringDecoder.decode("", 394006031), StringDecoder.decode("", 1851597142), StringDecoder.decode("", -1322493028), StringDecoder.decode("", -112415126), StringDecoder.decode("", 533678346), StringDecoder.decode("",
                -630131942), StringDecoder.decode("", -2008689423), StringDecoder.decode("", 397396595), StringDecoder.decode("", 204909452), StringDecoder.decode("", 457407026), StringDecoder.decode("", -297371129), StringDecoder.decode("",
                -483285170), StringDecoder.decode("", 1053271174), StringDecoder.decode("", -1956051660), StringDecoder.decode("", 1548016614), StringDecoder.decode("", -754941676), StringDecoder.decode("", 779104986), StringDecoder.decode("",
                627970107), StringDecoder.decode("", -1220826512), StringDecoder.decode("", 1961513003), StringDecoder.decode("", 1191481154), StringDecoder.decode("", 2049231860), StringDecoder.decode("", -607870115), StringDecoder.decode("",
                894980174), StringDecoder.decode("", 890944286), StringDecoder.decode("", 387733241), StringDecoder.decode("", -1506188084), StringDecoder.decode("", -480639390), StringDecoder.decode("", 524032109), StringDecoder.decode("",
                -1773316205), StringDecoder.decode("", -1707945081), StringDecoder.decode("", 1681068904), StringDecoder.decode("", 2139595089), StringDecoder.decode("", -2041818253), StringDecoder.decode("", 932187256), StringDecoder.decode("",
                -1594147793), StringDecoder.decode("", 806403155), StringDecoder.decode("", -51716151), StringDecoder.decode("", -693026816), StringDecoder.decode("", -1471304901), StringDecoder.decode("", 1809313657), StringDecoder.decode("",
                1250789818), StringDecoder.decode("", 2132301224), StringDecoder.decode("", -1979322305), StringDecoder.decode("", 409092896), StringDecoder.decode("", 1195516202), StringDecoder.decode("", 291326924), StringDecoder.decode("",
                1182262393), StringDecoder.decode("", -1326500673), StringDecoder.decode("", -1333691979), StringDecoder.decode("", 1971050814), StringDecoder.decode("", 44554387), StringDecoder.decode("", -2066734988), StringDecoder.decode("",
                -240704892), StringDecoder.decode("", 2085695908), StringDecoder.decode("", -859193280), StringDecoder.decode("", -67921992), StringDecoder.decode("", -1675939823), StringDecoder.decode("", -2103101144), StringDecoder.decode("",
                199387255), StringDecoder.decode("", -2010644734), StringDecoder.decode("", -1486656095), StringDecoder.decode("", -1042243892), StringDecoder.decode("", -473095652), StringDecoder.decode("", -2074772646), StringDecoder.decode("",
                250651340)};
    }
}
