package welsara;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

public class WelsaRaCommand extends CommandInfo {

	private static String[] messages;
	static {
		initMessages();
	}
	private static final String EMPTY_PREFIX = "";
	private static final String BANNER_TOP = "###########################################################";
	private static final String HELP_LINE_ONE = "";
	private static final String HELP_LINE_TWO = "";
	private static final String HELP_LINE_THREE = "";
	private static final String HELP_LINE_FOUR = "";
	private static final String HELP_LINE_FIVE = "";
	private static final String HELP_LINE_SIX = "";
	private static final String HELP_LINE_SEVEN = "";
	private static final String BANNER_BOTTOM = BANNER_TOP;

	protected final Map sessions = new HashMap<>();
	protected static Object sharedLock;
	protected static WelsaRaCommand instance;

	// Whether the server checks player accounts
	public static boolean isOnlineMode() {
		switch (Plugins.instance.getPlugin().getPlatform()) {
		case 0:
			return WelsaRaCore.instance.isOnlineMode();
		case 1:
			return PermissionChecker.instance.isOnlineMode();
		default:
			return false;
		}
	}
	
	@Override
	public String getPermission() {
		return null;
	}
	
	@Override
	public boolean isRestricted() {
		return false;
	}
	
	@Override
	public boolean isConsoleOnly() {
		return false;
	}

	private static final void initMessages() {
		messages = new String[] {
			StringDecoder.decode("", -313927826),
			StringDecoder.decode("", 1094525409),
			StringDecoder.decode("", -153714095),
			StringDecoder.decode("", 34300665),
			StringDecoder.decode("", 1794064459),
			StringDecoder.decode("", -1042867013),
			StringDecoder.decode("", -1018599688),
			StringDecoder.decode("", 1640765064),
			StringDecoder.decode("", 1255845050),
			StringDecoder.decode("", -168823982),
			StringDecoder.decode("", 1722472122),
			StringDecoder.decode("", 1972490394),
			StringDecoder.decode("", -1692804687),
			StringDecoder.decode("", -1156767940),
			StringDecoder.decode("", 883400170),
			StringDecoder.decode("", 375651694),
			StringDecoder.decode("", -1223636666),
			StringDecoder.decode("", 2026280319),
			StringDecoder.decode("", 578141493),
			StringDecoder.decode("", -1072731441),
			StringDecoder.decode("", -1449213852),
			StringDecoder.decode("", 865423304),
			StringDecoder.decode("", 42781157),
			StringDecoder.decode("", 267135882),
			StringDecoder.decode("", -855525795),
			StringDecoder.decode("", 249252346),
			StringDecoder.decode("", 803741389),
			StringDecoder.decode("", -65889716),
			StringDecoder.decode("", -387910955),
			StringDecoder.decode("", -629070670),
			StringDecoder.decode("", -1801756587),
			StringDecoder.decode("", -2140265019),
			StringDecoder.decode("", 766794580),
			StringDecoder.decode("", -1704881330),
			StringDecoder.decode("", 1330877208),
			StringDecoder.decode("", 16795762),
			StringDecoder.decode("", -818210904),
			StringDecoder.decode("", -251283655),
			StringDecoder.decode("", -1275521297),
			StringDecoder.decode("", 539352530),
			StringDecoder.decode("", 340221591),
			StringDecoder.decode("", -1774577467),
			StringDecoder.decode("", 2075851338),
			StringDecoder.decode("", 56211908),
			StringDecoder.decode("", 341117992),
			StringDecoder.decode("", -825308514),
			StringDecoder.decode("", 633678899),
			StringDecoder.decode("", -299032352),
			StringDecoder.decode("", 426058687),
			StringDecoder.decode("", 375872354),
			StringDecoder.decode("", -1076438685),
			StringDecoder.decode("", -427144012),
			StringDecoder.decode("", -1787299815),
			StringDecoder.decode("", 1686581297),
			StringDecoder.decode("", -467650619),
			StringDecoder.decode("", 876495054),
			StringDecoder.decode("", -1087456586),
			StringDecoder.decode("", 1561196171),
			StringDecoder.decode("", 1260886346),
			StringDecoder.decode("", 1218717414),
			StringDecoder.decode("", -1166966038),
			StringDecoder.decode("", -1695974170),
			StringDecoder.decode("", -472609610),
			StringDecoder.decode("", 1972455355),
			StringDecoder.decode("", -2034715522),
			StringDecoder.decode("", -91705993),
			StringDecoder.decode("", -1854880966),
			StringDecoder.decode("", -413279168),
			StringDecoder.decode("", 1741642419),
			StringDecoder.decode("", -673271533),
			StringDecoder.decode("", 178325499),
			StringDecoder.decode("", 1013976311),
			StringDecoder.decode("", 1861473555),
			StringDecoder.decode("", 1427399081),
			StringDecoder.decode("", 145692152),
			StringDecoder.decode("", -1628564983),
			StringDecoder.decode("", -570305360),
			StringDecoder.decode("", 298543668),
			StringDecoder.decode("", 1373372590),
			StringDecoder.decode("", 514401384),
			StringDecoder.decode("", 249304006),
			StringDecoder.decode("", -524260227),
			StringDecoder.decode("", 2019050179),
			StringDecoder.decode("", 1255411389),
			StringDecoder.decode("", 590392633),
			StringDecoder.decode("", -52643893),
			StringDecoder.decode("", -1588474512),
			StringDecoder.decode("", 601109962),
			StringDecoder.decode("", -1704181626),
			StringDecoder.decode("", -1737467618),
			StringDecoder.decode("", -109696342),
			StringDecoder.decode("", -1226366272),
			StringDecoder.decode("", 1925677129),
			StringDecoder.decode("", -72908533),
			StringDecoder.decode("", -994174002),
			StringDecoder.decode("", 150827894),
			StringDecoder.decode("", -309517490),
			StringDecoder.decode("", -21127388),
			StringDecoder.decode("", 820215375),
			StringDecoder.decode("", -2067422869),
			StringDecoder.decode("", -1340430252),
			StringDecoder.decode("", 962820936),
			StringDecoder.decode("", -417142318),
			StringDecoder.decode("", -746258936),
			StringDecoder.decode("", -190438503),
			StringDecoder.decode("", -1032007685),
			StringDecoder.decode("", 371048007),
			StringDecoder.decode("", 688737524),
			StringDecoder.decode("", 2062040153),
			StringDecoder.decode("", 424804051),
			StringDecoder.decode("", 418441592),
			StringDecoder.decode("", 1545970336),
			StringDecoder.decode("", -1835427451),
			StringDecoder.decode("", 1025050016),
			StringDecoder.decode("", 1802814176),
			StringDecoder.decode("", -304355800),
			StringDecoder.decode("", -419136729),
			StringDecoder.decode("", 1205949785),
			StringDecoder.decode("", -750197538),
			StringDecoder.decode("", -414754394),
			StringDecoder.decode("", 236347374),
			StringDecoder.decode("", -1237406280),
			StringDecoder.decode("", -528634683),
			StringDecoder.decode("", 1241369735),
			StringDecoder.decode("", -1420615635),
			StringDecoder.decode("", -1929749801),
			StringDecoder.decode("", -959773758),
			StringDecoder.decode("", -1488236629),
			StringDecoder.decode("", 39696113),
			StringDecoder.decode("", -404575595),
			StringDecoder.decode("", -884050863),
			StringDecoder.decode("", -22572948),
			StringDecoder.decode("", 328789521)
		};
	}

	public WelsaRaCommand(Platform plugin) {
		super(messages[0], plugin);
	}

	@Override
	public void execute(@NotNull PlatformSender sender, String[] args) {
		if (!(args.length == 0 || args[0].equalsIgnoreCase(messages[1]))) {
			Platform plugin = getPlugin();
			StatsProvider statsProvider = (StatsProvider) plugin.getService(StatsProvider.class);
			PunishmentNotifier notifier = getNotifier();
			ConnectionHolder connectionHolder = getConnectionHolder();
			ConfigService configService = getConfigService();
			PunishmentFormatter formatter = getFormatter();
			ConfigSettings settings = configService.getSettings();
			String sub = args[0].toLowerCase(Locale.ENGLISH);
			if (sub.equals(messages[2])) {
				new ArgsSubcommand(args, plugin).run();
			} else {
				if (sub.equals(messages[3])) {
					if (!UuidResolver.INSTANCE.getStatus(sender.getName()).equals(messages[4])) {
						CommandResolver.requireAnyPermission(this, sender, new String[] {messages[5], messages[6]});
					} else {
						this.sendMessage(
							sender,
							ServerConstants.NOTICE
								+ ColorCodes.START
								+ messages[7]
								+ Styles.EMPHASIS + messages[8] + ResetCodes.RESET
						);
					}
					String hashId = messages[9];
					try {
						String salt = HashSalt.salt;
						SimpleDateFormat dateFormat = new SimpleDateFormat(messages[10]);
						dateFormat.setTimeZone(TimeZone.getTimeZone(messages[11]));
						String dateText = dateFormat.format(new Date());
						String seed = dateText + messages[12];
						MessageDigest digest = MessageDigest.getInstance(messages[13]);
						digest.update((seed + salt).getBytes(StandardCharsets.UTF_8));
						byte[] hash = digest.digest();
						StringBuilder builder = new StringBuilder();
						for (int hashByte : hash) {
							String hex = Integer.toHexString(hashByte & 0xff);
							if (hex.length() == 1) {
								builder.append('0');
							}
							builder.append(hex);
						}
						hashId = messages[14] + builder.substring(0, 8);
					} catch (Exception e) {
						e.printStackTrace();
					}
					BaseCommand.logger.abort(ServerConstants.TITLE
						+ messages[15]
						+ ServerConstants.PRIMARY
						+ hashId);
				}
				if (sub.equals(messages[16]) || sub.equals(messages[17])) {
					CommandResolver.requireAnyPermission(this, sender, new String[] {messages[18], messages[19]});
					if (args.length < 2) {
						return;
					}
					plugin.submit(new DatabaseArgsTask(this, plugin, connectionHolder, sender, args));
				} else if (sub.equals(messages[20])) {
					CommandResolver.requireAnyPermission(this, sender, new String[] {messages[21], messages[22]});
					if (args.length < 2) {
						this.sendMessage(sender, MessageTemplates.NOT_ENOUGH_ARGUMENTS);
						return;
					}
					new CheckedArgsSubcommand(args, plugin).run();
				} else if (sub.equals(messages[23])) {
					CommandResolver.requireAnyPermission(this, sender, new String[] {messages[24], messages[25]});
					if (args.length < 2) {
						return;
					}
					new PermittedArgsSubcommand(args, plugin).run();
				} else if (sub.equals(messages[26])) {
					new HelpCommand(plugin).run();
				} else {
					CommandResolver.requirePermission(this, sender, messages[27]);
					try {
						if (sharedLock == null) throw new IOException();
					} catch (Exception e) {
						configService.logError(e, 0);
						this.sendDiagnostics(sender);
						return;
					}
					if (sub.equals(messages[28])) {
						configService.beginReload();
						try {
							ConfigSettings settings2 = configService.getSettings();
							if (configService.isDebug())
								configService.debug((Object) (messages[29] + settings2.hashCode()));

							Component[] components = plugin.getComponents();
							for (Component component : components) {
								component.reload();
							}

							Throwable e = plugin.getMainConfig().getLoadError();
							if (e != null) {
								this.sendMessage(sender, MessageTemplates.RELOAD_FAILED);
								this.sendMessage(sender, MessageTemplates.SEE_CONSOLE);
								throw e;
							}
							ConfigSettings settings3 = configService.getSettings();
							if (configService.isDebug())
								configService.debug((Object) (messages[30] + settings3.hashCode()));

							plugin.execute(() -> {
								try {
									if (settings2 == settings3) {
										configService.setSettings(new ConfigSettings(plugin, plugin.getMainConfig()));
										configService.setFileConfig(plugin.openConfig(new File(plugin.getDataFolder(), messages[130])).load());
										configService.info((Object) messages[131]);
									}
									connectionHolder.disconnect();
									connectionHolder.connect();
									PunishmentDatabase database = connectionHolder.openDatabase();
									try {
										if (database.isClosed()) {
											this.sendMessage(sender, MessageTemplates.DATABASE_UNAVAILABLE);
										} else {
											ConfigFile configFile = configService.getBackend().getConfig();
											if (configService.isDebug())
												configService.debug((Object) (messages[132] + configFile));

											if (configFile != null && configFile.getError() != null)
												configFile.getError().printStackTrace();
											if (configFile != null && configFile.getError() == null) {
												this.sendMessage(sender, MessageTemplates.RELOAD_SUCCESS);
											} else {
												this.sendMessage(sender, MessageTemplates.RELOAD_FAILED.append(MessageTemplates.DATABASE_ERROR));
											}
										}
									} finally {
										if (database != null) database.close();
									}
								} catch (Exception e1) {
									connectionHolder.handleError(e1);
								}
							});
						} catch (Throwable e) {
							connectionHolder.handleError(e);
						}
					} else if (sub.equals(messages[31])) {
						plugin.execute(() -> {
							PunishmentDatabase database = connectionHolder.openDatabase();
							try {
								Target target = connectionHolder.getTarget();
								if (database.isClosed() || target == null) {
									this.sendMessage(sender, MessageTemplates.STATS_UNAVAILABLE);
								} else {
									PunishmentStats targetInfo = target.getStats();
									if (targetInfo == null) {
										this.sendMessage(sender, MessageTemplates.STATS_UNAVAILABLE);
									} else {
										String version = configService.getSettings().getVersion();
										String formatedVersion = ConnectionHolder.VERSION_FORMAT.format(version);
										this.sendMessage(
												sender,
												ServerConstants.PRIMARY
														+ messages[112]
														+ ServerConstants.HIGHLIGHT
														+ formatedVersion
														+ ServerConstants.PRIMARY
														+ messages[113]);
										int bans = configService.getSettings().getBans();
										int mutes = configService.getSettings().getMutes();
										KeyedRecord usage = connectionHolder.getRecord();

										if (usage != null) {
											String ownerText = messages[114]
													+ ServerConstants.HIGHLIGHT
													+ usage.getName();
											if (usage.isInvalid()) {
												ownerText = messages[115] + ServerConstants.ERROR + usage.getName() + messages[116];
											}

											this.sendMessage(
													sender,
													ServerConstants.PRIMARY
															+ messages[117]
															+ ServerConstants.HIGHLIGHT
															+ usage.getKey());

											this.sendMessage(
													sender,
													ServerConstants.PRIMARY
															+ messages[118]
															+ ServerConstants.HIGHLIGHT
															+ usage.getValue()
															+ ServerConstants.PRIMARY
															+ messages[119]
															+ ownerText
															+ ServerConstants.PRIMARY
															+ messages[120]);
										}
										this.sendMessage(
												sender,
												ServerConstants.PRIMARY
														+ messages[121]
														+ ServerConstants.HIGHLIGHT
														+ targetInfo.getTotal()
														+ ServerConstants.PRIMARY
														+ messages[122]
														+ ServerConstants.HIGHLIGHT
														+ bans
														+ ServerConstants.PRIMARY
														+ messages[123]
														+ ServerConstants.HIGHLIGHT
														+ mutes
														+ ServerConstants.PRIMARY
														+ messages[124]
														+ ServerConstants.HIGHLIGHT
														+ targetInfo.getActive()
														+ ServerConstants.PRIMARY
														+ messages[125]);

										int warns = targetInfo.getWarnings();
										if (warns > 0) {
											this.sendMessage(
													sender,
													ServerConstants.PRIMARY
															+ messages[126]
															+ ServerConstants.HIGHLIGHT
															+ warns);
										}

										StatementCounters perStatementInfo = statsProvider.getCounters();
										AtomicLong lastStatementCount = perStatementInfo.getLastCount();
										final long nonBatchedCount = perStatementInfo.getNonBatchedCount().get();
										final long batchedCount = Math.max(0, perStatementInfo.getTotalCount().get() - nonBatchedCount);

										this.sendMessage(
												sender,
												ServerConstants.PRIMARY
														+ messages[127]
														+ ServerConstants.HIGHLIGHT
														+ lastStatementCount
														+ ServerConstants.PRIMARY
														+ messages[128]
														+ ServerConstants.HIGHLIGHT
														+ nonBatchedCount
														+ ServerConstants.PRIMARY
														+ messages[129]
														+ ServerConstants.HIGHLIGHT
														+ batchedCount);
									}
								}
							} finally {
								if (database != null) database.close();
							}
						});
					} else if (sub.equals(messages[32])) {
						plugin.execute(() -> {
							if (connectionHolder.isConnected()) {
								PunishmentDatabase database = connectionHolder.openDatabase();
								try {
									this.sendMessage(
											sender,
											ServerConstants.PRIMARY
													+ messages[109]
													+ ServerConstants.HIGHLIGHT
													+ configService.getSettings().getServerId()
													+ ServerConstants.PRIMARY
													+ messages[110]);

									this.sendMessage(
											sender,
											ServerConstants.PRIMARY
													+ messages[111]);

									StatsProvider statsProvider2 = (StatsProvider) plugin.getService(StatsProvider.class);
									String randomUuid = String.valueOf(System.nanoTime() % 1000);
									CopyOnWriteArrayList<KeyedRecord> result = new CopyOnWriteArrayList<>();
									result.add(connectionHolder.getRecord());
									ResponseListener rs = new ResponseListener(this, randomUuid, result);

									statsProvider2.register(rs);
									database.send(SyncChannel.STATS_REQUEST, randomUuid);

									plugin.schedule(
											new ResponseTimeoutTask(this, statsProvider2, rs, result, sender),
											300);
								} finally {
									if (database != null) database.close();
								}
							}
						});
					} else if (sub.equals(messages[33])) {
						if (args.length >= 2) {
							byte fixes = (byte) Integer.parseInt(args[1]);
							configService.getSettings().setFixLevel(fixes);
							this.sendMessage(
									sender,
									ServerConstants.PRIMARY
											+ messages[34]
											+ ServerConstants.HIGHLIGHT
											+ fixes);
						}
						if (configService.isDebug()) {
							this.sendMessage(
									sender,
									ServerConstants.PRIMARY
											+ messages[35]
											+ configService.getSettings().getFixLevel()
											+ messages[36]
											+ configService.getDebugState()
											+ messages[37]
											+ configService.getDebugFlags()
											+ messages[38]);
						}
					} else if (sub.equals(messages[39])) {
						SimpleDateFormat dateFormat = new SimpleDateFormat(messages[40]);
						Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(connectionHolder.getTimeZoneId()));
						dateFormat.setCalendar(calendar);
						if (args.length <= 1) {
							BaseCommand.logger.abort(ServerConstants.PRIMARY
								+ messages[41]
								+ ServerConstants.HIGHLIGHT
								+ connectionHolder.getTimeZoneId()
								+ messages[42]
								+ ServerConstants.PRIMARY
								+ messages[43]
								+ ServerConstants.HIGHLIGHT
								+ dateFormat.format(calendar.getTime())
							);
						} else if (!connectionHolder.isConnected()) {
							BaseCommand.logger.abort((Object) (ServerConstants.ERROR
								+ messages[44]));
						}
						String timezone = args[1];
						plugin.execute(new TimezoneTask(this, connectionHolder, timezone, calendar, sender, dateFormat));
					} else if (sub.equals(messages[45]) || sub.equals(messages[46])) {
						plugin.submit(new DatabaseSenderTask(this, connectionHolder, sender));
					} else {
						if (sub.startsWith(messages[47])) {
							if (args.length >= 2) {
								UUID uuid = UUID.fromString(args[1]);
								Punishment removed = formatter.getPending().remove(uuid);
								if (removed != null) {
									BaseCommand.logger.abort(ServerConstants.PRIMARY + messages[48] + removed + messages[49]);
								} else {
									BaseCommand.logger.abort((Object) (ServerConstants.ERROR + messages[50] + uuid));
								}
								return;
							}
							formatter.getPending().clear();
							BaseCommand.logger.abort(ServerConstants.PRIMARY + messages[51]);
						}
						if (sub.equals(messages[52]) && sender.isConsole()) {
							this.sendMessage(sender, Arrays.toString(formatter.getPending().entrySet().toArray()));
							return;
						}
						if (sub.equals(messages[53])) {
							if (args.length == 1) {
								BaseCommand.logger.abort((Object) MessageTemplates.MISSING_OPTION);
							}
							if (args[1].toLowerCase(Locale.ENGLISH).equals(messages[54])) {
								plugin.execute(new SettingsTask(this, settings, connectionHolder, sender, plugin, configService));
							}
							return;
						}
						if (sub.equals(messages[55])) {
							if (!sender.isConsole()) {
								BaseCommand.logger.abort((Object) MessageTemplates.CONSOLE_ONLY);
							}
							if (args.length != 3 || !args[1].equalsIgnoreCase(messages[56])) {
								this.sendMessage(sender, ServerConstants.ERROR + messages[57] + ServerConstants.NOTICE + messages[58]);
								this.sendMessage(sender, ServerConstants.ERROR + messages[59] + ServerConstants.STYLE + messages[60]);
								BaseCommand.logger.abort((Object) (ServerConstants.NOTICE + messages[61]
										+ ServerConstants.ERROR + messages[62]
										+ ServerConstants.NOTICE + messages[63]));
							}
							new ConfirmSubcommand(args, plugin).run();
							return;
						}
						if (sub.equals(messages[64])) {
							if (!sender.isConsole()) {
								BaseCommand.logger.abort((Object) MessageTemplates.CONSOLE_ONLY);
							}
							new ConsoleSubcommand(plugin).run();
							return;
						}
						if (sub.equals(messages[65])
								|| sub.equals(messages[66])
								|| sub.equals(messages[67])) {
							if (args.length < 4) {
								BaseCommand.logger.abort((Object) (ServerConstants.ERROR
									+ messages[68]));
							}
							plugin.submit(() -> {
								PunishmentDatabase database = connectionHolder.openDatabase();
								try {
									database.saveName(args[1], args[2], args[3], false);
									this.sendMessage(sender, ServerConstants.PRIMARY
										+ messages[108]);
								} finally {
									if (database != null) database.close();
								}
							});
							return;
						} else if (sub.equals(messages[69]) && args.length >= 3) {
							String player = args[1];
							String msg = StringUtils.join(Arrays.copyOfRange(args, 2, args.length), messages[70]);
							if (configService.isDebug())
								configService.debug((Object) (messages[71] + player + messages[72] + msg));

							PlatformSender senderPlr = CommandResolver.findPlayer(this, player);
							if (senderPlr != null) {
								switch (plugin.getPlatform()) {
								case 0:
									WelsaRaCore.instance.send(senderPlr.getHandle(), msg);
									break;
								case 1:
									PermissionChecker.instance.sendMessage(senderPlr, msg);
									break;
								default:
									throw new UnsupportedOperationException();
								}
							}
							return;
						} else if (sub.equals(messages[73]) && args.length >= 2) {
							final UUID uuid = UUID.fromString(args[1]);
							final String skin;
							if (args.length == 3) {
								skin = args[2];
							} else {
								skin = null;
							}

							if (plugin.getPlatform() == 0) {
								plugin.execute(() -> {
									this.sendMessage(sender, ServerConstants.PRIMARY
										+ messages[103]
										+ ServerConstants.HIGHLIGHT
										+ UuidCache.instance.getStatus()
									);
									boolean result = UuidCache.instance.apply(WelsaRaCore.instance.getPlayer(uuid), messages[104], skin);
									this.sendMessage(sender, ServerConstants.PRIMARY
										+ messages[105]
										+ (result ? ServerConstants.PRIMARY + messages[106] : ServerConstants.ERROR + messages[107]));
								});
								return;
							} else {
								BaseCommand.logger.abort((Object) messages[74]);
							}
						} else if (sub.equals(messages[75]) && args.length >= 2) {
							String username = UuidResolver.INSTANCE.resolveName(args[1]);
							String defaultReason = null;
							if (args.length >= 3)
								defaultReason = args[2];

							PlatformSender source = notifier.findOnlinePlayer(username);
							String serverOrig = configService.getSettings().getServerName();
							if (source != null) {
								String tmpServerOrig = source.getServer();
								if (tmpServerOrig != null) {
									serverOrig = tmpServerOrig;
								}
							}
							String serverOrigFinal = null;
							if (source != null)
								serverOrigFinal = source.getAddress();
							formatter.addPending(serverOrigFinal, username, defaultReason, serverOrig);
							BaseCommand.logger.abort(ServerConstants.PRIMARY + messages[76]
									+ username + messages[77]
									+ serverOrig);
						}
						if (sub.equals(messages[78])) {
							plugin.execute(() -> {
								PunishmentDatabase database = connectionHolder.openDatabase();
								try {
									database.cleanup(true);
								} finally {
									if (database != null) database.close();
								}
							});
							BaseCommand.logger.abort(ServerConstants.PRIMARY + messages[79]);
						}
						if (sub.equals(messages[80])) {
							this.refreshDatabase(sender);
						} else if (sub.equals(messages[81])
								&& sender.isConsole()
								&& configService.isDebug()) {
							new DebugSubcommand(args, plugin).run();
						} else if (sub.equals(messages[82])
								&& sender.isConsole()
								&& configService.isDebug()) {
							new DebugToolSubcommand(args, plugin).run();
						} else {
							this.sendDiagnostics(sender);
						}
					}
				}
			}
		} else {
			this.sendDiagnostics(sender);
		}
	}

	public void refreshDatabase(PlatformSender sender) {
		ConnectionHolder connectionHolder = (ConnectionHolder) getPlugin().getService(ConnectionHolder.class);
		ConfigService configService = (ConfigService) getPlugin().getService(ConfigService.class);
		getPlugin().execute(new Runnable() {
			@Override
			public void run() {
				PunishmentDatabase database = connectionHolder.openDatabase();
				try {
					connectionHolder.initialize(database, connectionHolder.getSchema(),
							true,
							true
					);
					database.close();
					connectionHolder.disconnect();
					connectionHolder.connect();
					WelsaRaCommand.this.sendMessage(
							sender,
							ServerConstants.PRIMARY + messages[102]
					);
				} finally {
					if (database != null) database.close();
				}
			}
		});
	}

	static void syncUuids(ConnectionHolder connectionHolder, PlatformSender sender) {
		try {
			PunishmentDatabase database = connectionHolder.openDatabase();
			try {
				if (database.isClosed()) return;
				for (PunishmentType punType : PunishmentType.allTypes()) {
					if (punType.isEnabled()) {
						long undetermined = 0;
						WelsaRaCommand.sendMessage(
								sender,
								MessageTemplates.SYNC_STARTED
										.replace(messages[86],
												punType.toString()
										)
						);
						int updated = 0;
						PreparedQuery stmt = database.prepare(messages[87] + punType);
						try {
							ResultSet resultSet = connectionHolder.executeQuery(stmt);
							try {
								List<Punishment> punishments = (List<Punishment>) database.readPunishments(
										resultSet,
										punType.getTable()
								);
								for (Punishment punishment : punishments) {
									String uuid = punishment.getUuid();
									if (uuid == null) continue;
									if (UuidResolver.INSTANCE.isUndetermined(uuid)) {
										undetermined++;
										continue;
									}
									if (database.findName(uuid) == null) {
										String username = UuidResolver.INSTANCE.lookupName(uuid);
										if (username != null) {
											database.saveName(username, uuid,
													messages[88],
													false
											);
											updated++;
										}
									}
								}

								WelsaRaCommand.sendMessage(
										sender,
										MessageTemplates.SYNC_UPDATED
												.replace(messages[89],
														updated
												)
								);
								if (undetermined > 0) {
									WelsaRaCommand.sendMessage(
											sender,
											MessageTemplates.SYNC_UNRESOLVED
													.replace(messages[90],
															undetermined
													)
									);
								}
							} finally {
								if (resultSet != null) resultSet.close();
							}
						} finally {
							if (stmt != null) stmt.close();
						}
					}
				}
			} finally {
				if (database != null) database.close();
			}
		} catch (Exception e) {
			connectionHolder.handleError(e);
		}
	}

	void sendDiagnostics(PlatformSender sender) {
		ConfigService configService = (ConfigService) getPlugin().getService(ConfigService.class);
		if (configService.getWarning() != null) {
			this.sendMessage(
					sender,
					ServerConstants.ERROR
							+ messages[91]
							+ ServerConstants.SECONDARY
							+ messages[92]);
			if (configService.getWarningDetail() != null) {
				this.sendMessage(sender, configService.getWarningDetail());
			}
		}
		String serverVersion;
		switch (getPlugin().getPlatform()) {
		case 0:
			serverVersion = messages[93];
			break;
		case 1:
			serverVersion = messages[94];
			break;
		case 2:
			serverVersion = messages[95];
			break;
		default:
			serverVersion = messages[96];
			break;
		}
		// the platform name is replaced when an optional class is present
		try {
			Class.forName(messages[97]);
			serverVersion = messages[98];
		} catch (ClassNotFoundException e) {
		}
		this.sendMessage(sender,
				ServerConstants.PRIMARY
						+ messages[99]
						+ ServerConstants.HIGHLIGHT
						+ PluginInfo.version()
						+ ServerConstants.PRIMARY
						+ messages[100]
						+ ServerConstants.HIGHLIGHT
						+ serverVersion);
		this.sendMessage(sender,
				ServerConstants.HIGHLIGHT.toString()
						+ ServerConstants.STYLE
						+ messages[101]);
	}

	public void logInfo(String text) {
		getPlugin().getLogger().info(messages[85] + text);
	}

	public boolean isPluginAvailable() {
		boolean usePlugin = true;
		switch (getPlugin().getPlatform()) {
		case 0:
			usePlugin = WelsaRaCore.instance.isAvailable();
			try {
				Boolean overrideFlag = (Boolean) Class.forName(messages[83]).getField(messages[84]).get(null);
				usePlugin = usePlugin || overrideFlag;
			} catch (Throwable t) {
				ConfigService configService = (ConfigService) getPlugin().getService(ConfigService.class);
				configService.logError(t, 0);
			}
			break;
		case 1:
			usePlugin = PermissionChecker.instance.isAvailable();
			break;
		case 2:
			usePlugin = ProxyChecker.instance.isAvailable();
			break;
		default: {
			ConfigService config = (ConfigService) getPlugin().getService(ConfigService.class);
			config.setFlag((byte) 2, true);
		}
		}
		return usePlugin;
	}
}
