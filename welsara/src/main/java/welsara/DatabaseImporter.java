/*
 * Copies ban rows from another database's table into the plugin's punishment database, one row at
 * a time. Each row of the main query may be enriched by two lookups on the same connection: one
 * keyed by the row's uuid, for a name and reason, and one keyed by its ip, for a uuid stored as
 * banned_by_name. Rows whose own reason column is non-empty are flagged and always added.
 * Unflagged rows are added only if no punishment already exists for the uuid. The imported and
 * flagged counters record the outcome.
 */
package welsara;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Imports punishments from the rows of another database.
 */
public final class DatabaseImporter extends AbstractImporter {

	/**
	 * Database importer
	 * @param controller - the Plugin instance
	 */
	public DatabaseImporter(@NotNull final Platform controller) {
		// The second constructor argument comes from the strings table, which the static
		// initializer fills before any constructor runs.
		super(controller, strings[22]);
	}

	@Override
	public void importData(
			@NotNull final String table_name,
			@NotNull final PlatformSender command_sender_2,
			@NotNull final PunishmentDatabase database_instance,
			@NotNull final Connection connection,
			final boolean silent) throws SQLException {
		// Failures while preparing or running the main query propagate as SQLException, but
		// failures inside a row are caught per row.
		try (PreparedStatement table_select = connection.prepareStatement(strings[1])) {
			try (ResultSet table_data = table_select.executeQuery()) {
				while(table_data.next()) {
					try {
						String uuid = table_data.getString(strings[2]);

						String formatted_uuid = null;
						String name = null;
						String reason = table_data.getString(strings[3]);

						// The flag is computed from the main row's reason before the lookup below
						// may replace reason. For example, a row with reason "x" is flagged even
						// if the lookup returns a null reason.
						final boolean ignore_uuid = reason != null && reason.length() > 0;

						if(uuid != null) {
							// The flag is computed from the main row's reason before the lookup
							// below may replace reason. For example, a row with reason "x" is
							// flagged even if the lookup returns a null reason.
							formatted_uuid = UuidUtil.FORMATTER.format(uuid);

							try (PreparedStatement ip_name_select = connection.prepareStatement(strings[4])) {
								ip_name_select.setString(1, uuid);
								try (ResultSet ip_name_data = ip_name_select.executeQuery()) {
									if(ip_name_data.next()) {
										name = ip_name_data.getString(strings[5]);
										reason = ip_name_data.getString(strings[6]);
									}
								}
							} catch(final Exception any_exception) {
								// A failed lookup is reported, and the row continues with whatever
								// name and reason it already had.
								getErrorHandler().handle(any_exception);
							}
						}

						if(name == null && formatted_uuid != null) {
							// This falls back to a name lookup by UUID. If the formatted value is
							// not a valid UUID, UUID.fromString throws, and the catch below skips
							// the whole row.
							name = lookupName(UUID.fromString(formatted_uuid));
						}

						String ip = table_data.getString(strings[8]);
						String banned_by_name = null;

						if(ip != null) {
							try (PreparedStatement banned_by_uuid_select = connection.prepareStatement(strings[9])) {
								banned_by_uuid_select.setString(1, ip);
								try (ResultSet banned_by_uuid_data = banned_by_uuid_select.executeQuery()) {
									if(banned_by_uuid_data.next()) {
										banned_by_name = UuidUtil.FORMATTER.format(
												banned_by_uuid_data.getString(strings[10]));
									}
								}
							} catch(final Exception any_exception) {
								getErrorHandler().handle(any_exception);
							}
						}

						String server_scope = table_data.getString(strings[12]);
						if(server_scope == null) {
							// A null scope column is replaced by a fixed default from the strings
							// table.
							server_scope = strings[13];
						}

						final long time_start = getDateParser().parse(table_data, strings[14]).getTime();
						long time_end = getDateParser().parse(table_data, strings[16]).getTime();

						final Timestamp expired_time = table_data.getTimestamp(strings[18]);
						if(expired_time == null) {
							// A null expiry timestamp overrides the parsed end time with -1,
							// whatever the end column held.
							time_end = -1;
						}

						// skip unflagged rows that are already found in the database
						if(!ignore_uuid && PunishmentDatabase.findPunishment$default(database_instance, formatted_uuid, null, null, null, false, false, 62, null) != null) {
							getLogger().warning(strings[20] + formatted_uuid);
						} else {
							database_instance.add(new Punishment(
									PunishmentType.BAN,
									formatted_uuid,
									reason,
									server_scope,
									banned_by_name,
									ip,
									strings[19],
									null,
									time_start,
									time_end,
									(byte)-1,
									false,
									ignore_uuid,
									true,
									0L,
									16384,
									null));
							// Each added row increments exactly one counter, chosen by the same
							// flag used in the duplicate check.
							if(ignore_uuid) {
								getFlaggedCounter().incrementAndGet();
							} else {
								getImportedCounter().incrementAndGet();
							}
						}

						if(name != null && formatted_uuid != null) {
							// The notification is run directly on the importing thread, not
							// scheduled, and only when both a name and a uuid were found.
							new NotifyRunnable(getPlugin(), name, formatted_uuid, strings[21]).run();
						}

					} catch(final Exception any_exception) {
						// Catching here means one bad row is reported and the loop moves on to the
						// next row.
						getErrorHandler().handle(any_exception);
					}
				}
			}
		}
	}

	@Override
	public boolean accepts(
			@NotNull final String argument) {
		// This accepts anything the base importer accepts, plus an argument that
		// StringUtils.equals matches against the first table entry with its flag set.
		return super.accepts(argument) || StringUtils.equals(argument, strings[0], true);
	}

	private static String[] strings;

	private static final String EMPTY_A = "";
	private static final String BANNER_A = "###########################################################";
	private static final String EMPTY_B = "";
	private static final String EMPTY_C = "";
	private static final String EMPTY_D = "";
	private static final String EMPTY_E = "";
	private static final String EMPTY_F = "";
	private static final String EMPTY_G = "";
	private static final String EMPTY_H = "";
	private static final String BANNER_B = "###########################################################";

	static {
		initStrings();
	}

	private static final void initStrings() {
		strings = new String[] {
			StringDecoder.decode("", 1764399136),
			StringDecoder.decode("", 1122270542),
			StringDecoder.decode("", -2024707986),
			StringDecoder.decode("", -945138356),
			StringDecoder.decode("", 1278775671),
			StringDecoder.decode("", -1412741481),
			StringDecoder.decode("", -991081933),
			StringDecoder.decode("", 779614695),
			StringDecoder.decode("", -1151013786),
			StringDecoder.decode("", -757848041),
			StringDecoder.decode("", -1455543332),
			StringDecoder.decode("", -851715343),
			StringDecoder.decode("", -585023109),
			StringDecoder.decode("", 1783002396),
			StringDecoder.decode("", -1062654502),
			StringDecoder.decode("", 1050673542),
			StringDecoder.decode("", -1942569636),
			StringDecoder.decode("", 1297638982),
			StringDecoder.decode("", 531898023),
			StringDecoder.decode("", -958984507),
			StringDecoder.decode("", -1555272703),
			StringDecoder.decode("", 2129477058),
			StringDecoder.decode("", -1525627663)
		};
	}

}
