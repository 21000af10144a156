package welsara;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A JDBC result set that always looks empty, closed and read-only. Cursor queries answer without
 * throwing: next, previous, first and last give false. Every column read, every update and most
 * positioning calls throw UnsupportedOperationException through unsupported(). Code that loops on
 * next() therefore sees zero rows and never reaches a getter.
 */
@SuppressWarnings("ALL")
public final class ReadOnlyResultSet implements ResultSet {

    private static final String encodedValue = "NjRkNTY3ZmYwYTNiNTU0MmJjMTU4MzA0MGI1MzBiNTM=";

    private static final String separatorLong = "###########################################################";
    private static final String spacerOne = "#";
    private static final String downloadedFromLine = "# Ресурс скачан с сайта downloads.example:";
    private static final String promoLine = "# Лучшего сайта по сливам приватных ресурсов!";
    private static final String spacerTwo = "#";
    private static final String protectionNotice = "# Плагин защищен системой нашего форума, в него запрещается вносить любые модификации.";
    private static final String modificationWarning = "# В случае модификации метода onEnable(), работа плагина будет невозможна.";
    private static final String spacerThree = "#";
    private static final String separatorTwo = "###########################################################";

    @Override
    public void updateArray(final @Nullable String columnLabel, final @Nullable Array x) {
        unsupported();
    }

    @Override
    public void updateNClob(
        final @Nullable String columnLabel,
        final @Nullable NClob nClob
    ) {
        unsupported();
    }

    @Override
    public boolean isBeforeFirst() {
        return true;
    }

    @Override
    public SQLXML getSQLXML(final @Nullable String s) {
        unsupported();
        return null;
    }

    @Override
    public void updateBoolean(final @Nullable String columnLabel, final boolean x) {
        unsupported();
    }

    @Override
    public void updateNString(
        final @Nullable String columnLabel,
        final @Nullable String nString
    ) {
        unsupported();
    }

    @Override
    public void updateClob(
        final int columnIndex,
        final @Nullable Clob x
    )  {
        unsupported();
    }

    @Override
    public SQLWarning getWarnings() {
        unsupported();
        return null;
    }

    @Override
    public Date getDate(final int columnIndex, final @Nullable Calendar cal) {
        unsupported();
        return null;
    }

    @Override
    public String getNString(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    /**
     * Matches the update methods, all of which throw, so a caller that checks concurrency before
     * writing never tries an update.
     */
    @Override
    public int getConcurrency() {
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public void updateBlob(
        final @Nullable String columnLabel,
        final @Nullable InputStream inputStream
    ) {
        unsupported();
    }

    @Override
    public void updateRowId(
        final @Nullable String columnLabel,
        final @Nullable RowId x
    ) {
        unsupported();
    }

    @Override
    public Reader getCharacterStream(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public void updateString(
        final @Nullable String columnLabel,
        final @Nullable String x
    ) {
        unsupported();
    }

    /**
     * Throws on every call. The Void return type and the trailing return null exist only so the
     * method compiles, and no caller ever receives that null. Methods here call it as a statement
     * and follow it with a return value of the right type for the same reason; that value is never
     * seen.
     */
    public final Void unsupported() {
        sneakyThrow(new UnsupportedOperationException());
        return null; // Unreachable
    }

    /**
     * Rethrows t without wrapping it. T is inferred at each call site, and with no other bound
     * Java infers RuntimeException, so no throws clause spreads to the callers. The cast is
     * unchecked and erased, so at run time the original Throwable propagates unchanged, whether
     * checked or not. The RuntimeException return type lets a caller write throw sneakyThrow(e) to
     * end a branch for the compiler.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
        final Throwable t
    ) throws T {
        throw (T)t;
    }

    @Override
    public void updateCharacterStream(
        final @Nullable String s,
        final @Nullable Reader reader
    ) {
        unsupported();
    }

    @Override
    public void updateDouble(final @Nullable String columnLabel, final double x) {
        unsupported();
    }

    @Override
    public void updateCharacterStream(
        final int columnIndex,
        final @Nullable Reader x,
        final int length
    ) {
        unsupported();
    }

    @Override
    public void updateByte(final @Nullable String columnLabel, final byte x) {
        unsupported();
    }

    @Override
    public Time getTime(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public Date getDate(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public Object getObject(final int columnIndex, final @Nullable Map<String, Class<?>> map) {
        unsupported();
        return null;
    }

    /**
     * Returns false without moving, because there is no row to move to. last(), previous() and
     * next() follow the same rule.
     */
    @Override
    public boolean first() {
        return false;
    }

    @Override
    public Statement getStatement() {
        unsupported();
        return null;
    }

    @Override
    public void updateLong(final int columnIndex, final long x) {
        unsupported();
    }

    /**
     * Throws, so getFetchSize() keeps reporting 0 for the whole life of the object.
     */
    @Override
    public void setFetchSize(final int rows) {
        unsupported();
    }

    @Override
    public void updateNull(final int columnIndex) {
        unsupported();
    }

    /**
     * Throws for every interface. isWrapperFor answers false for all of them, so a caller that
     * checks first never reaches this.
     */
    @Override
    public Object unwrap(final @Nullable Class iface) {
        unsupported();
        return null;
    }

    @Override
    public void updateSQLXML(
        final @Nullable String columnLabel,
        final @Nullable SQLXML xmlObject
    ) {
        unsupported();
    }

    @Override
    public void updateAsciiStream(
        final @Nullable String columnLabel,
        final @Nullable InputStream x,
        final long length
    ) {
        unsupported();
    }

    @Override
    public boolean last() {
        return false;
    }

    @Override
    public void insertRow() {
        unsupported();
    }

    @Override
    public void updateCharacterStream(
        final @Nullable String columnLabel,
        final @Nullable Reader reader,
        final int length
    ) {
        unsupported();
    }

    @Override
    public BigDecimal getBigDecimal(final int columnIndex, final int scale) {
        unsupported();
        return null;
    }

    @Override
    public void updateTimestamp(
        final int columnIndex,
        final @Nullable Timestamp x
    ) {
        unsupported();
    }

    /**
     * The empty array is never returned, because unsupported() throws first. The null, zero and
     * false returns of the other getters are unreachable in the same way.
     */
    @Override
    public byte[] getBytes(final @Nullable String columnLabel) {
        unsupported();
        return new byte[0];
    }

    @Override
    public void updateNCharacterStream(
        final @Nullable String columnLabel,
        final @Nullable Reader reader
    ) {
        unsupported();
    }

    @Override
    public void updateBoolean(final int columnIndex, final boolean x) {
        unsupported();
    }

    @Override
    public long getLong(final int columnIndex) {
        unsupported();
        return 0L;
    }

    @Override
    public byte getByte(final int columnIndex) {
        unsupported();
        return 0;
    }

    @Override
    public Array getArray(final int columnIndex) {
        unsupported();
        return null;
    }

    /**
     * Throws, so the insert row is never entered and insertRow() cannot be reached by the usual
     * call order.
     */
    @Override
    public void moveToInsertRow() {
        unsupported();
    }

    @Override
    public void updateAsciiStream(
        final int columnIndex,
        final @Nullable InputStream x,
        final int length
    ) {
        unsupported();
    }

    @Override
    public InputStream getUnicodeStream(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public BigDecimal getBigDecimal(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public Reader getNCharacterStream(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public void updateBigDecimal(
        final @Nullable String columnLabel,
        final @Nullable BigDecimal x
    ) {
        unsupported();
    }

    /**
     * No-op. There is nothing to restore, because moveToInsertRow() always throws and the cursor
     * never leaves its starting position.
     */
    @Override
    public void moveToCurrentRow() {

        // Empty:
    }

    @Override
    public void updateBytes(
        final @Nullable String columnLabel,
        final @Nullable byte[] x
    ) {
        unsupported();
    }

    @Override
    public void updateBlob(
        final @Nullable String columnLabel,
        final @Nullable Blob x
    ) {
        unsupported();
    }

    @Override
    public void updateInt(final int columnIndex, final int x) {
        unsupported();
    }

    @Override
    public Time getTime(
        final @Nullable String columnLabel,
        final @Nullable Calendar cal
    ) {
        unsupported();
        return null;
    }

    @Override
    public void updateByte(final int columnIndex, final byte x) {
        unsupported();
    }

    /**
     * No-op, so a cleanup sequence does not fail here. getWarnings() throws, so warnings can be
     * cleared but never read.
     */
    @Override
    public void clearWarnings() {

        // Empty:
    }

    @Override
    public short getShort(final int columnIndex) {
        unsupported();
        return 0;
    }

    /**
     * False, consistent with no row ever being inserted; rowUpdated() answers false too.
     */
    @Override
    public boolean rowInserted() {
        return false;
    }

    @Override
    public Object getObject(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public void updateNCharacterStream(
        final int columnIndex,
        final @Nullable Reader x
    ) {
        unsupported();
    }

    @Override
    public SQLXML getSQLXML(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public void updateDate(
        final int columnIndex,
        final @Nullable Date x
    ) {
        unsupported();
    }

    @Override
    public void updateCharacterStream(
        final @Nullable String columnLabel,
        final @Nullable Reader reader,
        final long length
    ) {
        unsupported();
    }

    @Override
    public void refreshRow() {
        unsupported();
    }

    @Override
    public void updateCharacterStream(
        final int columnIndex,
        final @Nullable Reader x,
        final long length
    ) {
        unsupported();
    }

    @Override
    public Object getObject(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public Clob getClob(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public BigDecimal getBigDecimal(
        final @Nullable String columnLabel,
        final int scale
    ) {
        unsupported();
        return null;
    }

    @Override
    public void updateNClob(
        final @Nullable String columnLabel,
        final @Nullable Reader reader,
        final long length
    ) {
        unsupported();
    }

    @Override
    public void updateTime(
        final @Nullable String columnLabel,
        final @Nullable Time x
    ) {
        unsupported();
    }

    @Override
    public void updateArray(
        final int columnIndex,
        final @Nullable Array x
    ) {
        unsupported();
    }

    @Override
    public boolean isFirst() {
        return false;
    }

    @Override
    public InputStream getAsciiStream(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public String getCursorName() {
        unsupported();
        return null;
    }

    @Override
    public RowId getRowId(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public Ref getRef(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public void updateFloat(final int columnIndex, final float x) {
        unsupported();
    }

    /**
     * Always FETCH_FORWARD. setFetchDirection throws, so no other value is ever reported.
     */
    @Override
    public int getFetchDirection() {
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public Time getTime(final int columnIndex, final @Nullable Calendar cal) {
        unsupported();
        return null;
    }

    /**
     * Throws, unlike rowInserted() and rowUpdated(), which answer false.
     */
    @Override
    public boolean rowDeleted() {
        unsupported();
        return false;
    }

    @Override
    public void updateBlob(
        final int columnIndex,
        final @Nullable InputStream inputStream
    ) {
        unsupported();
    }

    @Override
    public void updateRow() {
        unsupported();
    }

    @Override
    public void updateNString(
        final int columnIndex,
        final @Nullable String nString
    ) {
        unsupported();
    }

    @Override
    public void updateObject(
        final int columnIndex,
        final @Nullable Object x,
        final int scaleOrLength
    ) {
        unsupported();
    }

    /**
     * Zero is the JDBC value meaning no fetch-size hint. setFetchSize throws, so this never
     * changes.
     */
    @Override
    public int getFetchSize() {
        return 0;
    }

    @Override
    public InputStream getBinaryStream(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public BigDecimal getBigDecimal(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public void updateBinaryStream(
        final @Nullable String columnLabel,
        final @Nullable InputStream x,
        final long length
    ) {
        unsupported();
    }

    @Override
    public void updateAsciiStream(
        final int columnIndex,
        final @Nullable InputStream x
    ) {
        unsupported();
    }

    @Override
    public Timestamp getTimestamp(
        final @Nullable String columnLabel,
        final @Nullable Calendar cal
    ) {
        unsupported();
        return null;
    }

    @Override
    public Object getObject(
        final @Nullable String columnLabel,
        final @Nullable Map<String, Class<?>> map
    ) {
        unsupported();
        return null;
    }

    @Override
    public Clob getClob(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public void updateRef(
        final int columnIndex,
        final @Nullable Ref x
    ) {
        unsupported();
    }

    @Override
    public NClob getNClob(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public int getInt(final int columnIndex) {
        unsupported();
        return 0;
    }

    @Override
    public void updateBlob(
        final int columnIndex,
        final @Nullable InputStream inputStream,
        final long length
    ) {
        unsupported();
    }

    @Override
    public RowId getRowId(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public int getInt(final @Nullable String columnLabel) {
        unsupported();
        return 0;
    }

    /**
     * Throws for every row number, including 0 and negative values, instead of reporting that
     * there is no such row. relative() behaves the same way.
     */
    @Override
    public boolean absolute(final int row) {
        unsupported();
        return false;
    }

    @Override
    public void updateObject(
        final @Nullable String columnLabel,
        final @Nullable Object x
    ) {
        unsupported();
    }

    @Override
    public double getDouble(final @Nullable String columnLabel) {
        unsupported();
        return 0.0D;
    }

    @Override
    public void updateNull(final @Nullable String columnLabel) {
        unsupported();
    }

    /**
     * Throws because no column can have been read: every getter throws before a value could be
     * null.
     */
    @Override
    public boolean wasNull() {
        unsupported();
        return false;
    }

    /**
     * Reports closed from construction onward, even though close() does nothing and the navigation
     * methods keep answering.
     */
    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public Array getArray(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public void updateNClob(
        final int columnIndex,
        final @Nullable Reader reader
    ) {
        unsupported();
    }

    @Override
    public void updateAsciiStream(
        final int columnIndex,
        final @Nullable InputStream x,
        final long length
    ) {
        unsupported();
    }

    @Override
    public URL getURL(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public Date getDate(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public void updateRowId(
        final int columnIndex,
        final @Nullable RowId x
    ) {
        unsupported();
    }

    @Override
    public String getNString(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public URL getURL(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public void updateAsciiStream(
        final @Nullable String columnLabel,
        final @Nullable InputStream x,
        final int length
    ) {
        unsupported();
    }

    @Override
    public void updateObject(
        final @Nullable String columnLabel,
        final @Nullable Object x,
        final int scaleOrLength
    ) {
        unsupported();
    }

    @Override
    public void updateNCharacterStream(
        final int columnIndex,
        final @Nullable Reader x,
        final long length
    ) {
        unsupported();
    }

    @Override
    public void updateNClob(
        final int columnIndex,
        final @Nullable NClob nClob
    ) {
        unsupported();
    }

    @Override
    public Timestamp getTimestamp(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public Object getObject(
        final int columnIndex,
        final @Nullable Class type
    ) {
        unsupported();
        return null;
    }

    @Override
    public void updateClob(
        final int columnIndex,
        final @Nullable Reader x,
        final long length
    ) {
        unsupported();
    }

    @Override
    public void updateLong(
        final @Nullable String columnLabel,
        final long x
    ) {
        unsupported();
    }

    @Override
    public void updateBinaryStream(
        final @Nullable String columnLabel,
        final @Nullable InputStream x
    ) {
        unsupported();
    }

    @Override
    public void deleteRow() {
        unsupported();
    }

    @Override
    public boolean getBoolean(final int columnIndex) {
        unsupported();
        return false;
    }

    @Override
    public void updateClob(
        final int columnIndex,
        final @Nullable Reader x
    ) {
        unsupported();
    }

    @Override
    public Object getObject(
        final @Nullable String columnLabel,
        final @Nullable Class type
    ) {
        unsupported();
        return null;
    }

    @Override
    public boolean isLast() {
        return false;
    }

    @Override
    public void updateClob(
        final @Nullable String columnLabel,
        final @Nullable Clob x
    ) {
        unsupported();
    }

    @Override
    public Blob getBlob(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public Blob getBlob(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public void updateInt(final @Nullable String columnLabel, final int x) {
        unsupported();
    }

    @Override
    public boolean isWrapperFor(final @Nullable Class<?> iface) {
        return false;
    }

    @Override
    public int getHoldability() {
        unsupported();
        return 0;
    }

    @Override
    public float getFloat(final int columnIndex) {
        unsupported();
        return 0.0F;
    }

    @Override
    public void updateBinaryStream(
        final @Nullable String columnLabel,
        final @Nullable InputStream x,
        final int length
    ) {
        unsupported();
    }

    @Override
    public short getShort(final @Nullable String columnLabel) {
        unsupported();
        return 0;
    }

    @Override
    public void updateBlob(
        final int columnIndex,
        final @Nullable Blob x
    ) {
        unsupported();
    }

    @Override
    public void updateBigDecimal(
        final int columnIndex,
        final @Nullable BigDecimal x
    ) {
        unsupported();
    }

    @Override
    public void updateFloat(
        final @Nullable String columnLabel,
        final float x
    ) {
        unsupported();
    }

    @Override
    public float getFloat(final @Nullable String columnLabel) {
        unsupported();
        return 0.0F;
    }

    /**
     * No-op. The cursor is already before the first row, as isBeforeFirst() reports. afterLast(),
     * by contrast, throws.
     */
    @Override
    public void beforeFirst() {

        // Empty:
    }

    @Override
    public String getString(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public void updateNClob(
        final @Nullable String columnLabel,
        final @Nullable Reader reader
    ) {
        unsupported();
    }

    /**
     * Throws, so the column count and names cannot be learned from this object.
     */
    @Override
    public ResultSetMetaData getMetaData() {
        unsupported();
        return null;
    }

    @Override
    public void cancelRowUpdates() {
        unsupported();
    }

    @Override
    public void updateNCharacterStream(
        final @Nullable String columnLabel,
        final @Nullable Reader reader,
        final long length
    ) {
        unsupported();
    }

    @Override
    public void updateShort(final int columnIndex, final short x) {
        unsupported();
    }

    @Override
    public void updateDate(
        final @Nullable String columnLabel,
        final @Nullable Date x
    ) {
        unsupported();
    }

    @Override
    public void updateString(final int columnIndex, final @Nullable String x) {
        unsupported();
    }

    @Override
    public double getDouble(final int columnIndex) {
        unsupported();
        return 0.0D;
    }

    @Override
    public void setFetchDirection(final int direction) {
        unsupported();
    }

    @Override
    public byte[] getBytes(final int columnIndex) {
        unsupported();
        return new byte[0];
    }

    @Override
    public void updateClob(
        final @Nullable String columnLabel,
        final @Nullable Reader reader
    ) {
        unsupported();
    }

    @Override
    public byte getByte(final @Nullable String columnLabel) {
        unsupported();
        return 0;
    }

    @Override
    public void updateShort(final @Nullable String columnLabel, final short x) {
        unsupported();
    }

    @Override
    public boolean relative(final int rows) {
        unsupported();
        return false;
    }

    @Override
    public boolean getBoolean(final @Nullable String columnLabel) {
        unsupported();
        return false;
    }

    /**
     * Does nothing and never throws, so it may be called any number of times, including from
     * try-with-resources or a finally block.
     */
    @Override
    public void close() {

        // Empty:
    }

    @Override
    public void updateTime(
        final int columnIndex,
        final @Nullable Time x
    ) {
        unsupported();
    }

    @Override
    public long getLong(final @Nullable String columnLabel) {
        unsupported();
        return 0L;
    }

    @Override
    public boolean previous() {
        return false;
    }

    @Override
    public Ref getRef(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public NClob getNClob(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public Reader getCharacterStream(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public void updateTimestamp(
        final @Nullable String columnLabel,
        final @Nullable Timestamp x
    ) {
        unsupported();
    }

    /**
     * Throws for any label, including null, instead of reporting an unknown column.
     */
    @Override
    public int findColumn(final @Nullable String columnLabel) {
        unsupported();
        return 0;
    }

    @Override
    public void updateObject(
        final int columnIndex,
        final @Nullable Object x
    ) {
        unsupported();
    }

    @Override
    public void updateBinaryStream(
        final int columnIndex,
        final @Nullable InputStream x,
        final int length
    ) {
        unsupported();
    }

    @Override
    public void updateCharacterStream(
        final int columnIndex,
        final @Nullable Reader x
    ) {
        unsupported();
    }

    @Override
    public Reader getNCharacterStream(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public void afterLast() {
        unsupported();
    }

    @Override
    public void updateRef(
        final @Nullable String columnLabel,
        final @Nullable Ref x
    ) {
        unsupported();
    }

    @Override
    public void updateBlob(
        final @Nullable String columnLabel,
        final @Nullable InputStream inputStream,
        final long length
    ) {
        unsupported();
    }

    @Override
    public void updateNClob(
        final int columnIndex,
        final @Nullable Reader reader,
        final long length
    ) {
        unsupported();
    }

    @Override
    public Timestamp getTimestamp(
        final int columnIndex,
        final @Nullable Calendar cal
    ) {
        unsupported();
        return null;
    }

    @Override
    public void updateSQLXML(
        final int columnIndex,
        final @Nullable SQLXML xmlObject
    ) {
        unsupported();
    }

    /**
     * Throws, so the scroll type cannot be learned here, even though getConcurrency() and
     * getFetchDirection() answer.
     */
    @Override
    public int getType() {
        unsupported();
        return 0;
    }

    @Override
    public Timestamp getTimestamp(final int columnIndex) {
        unsupported();
        return null;
    }

    @Override
    public Time getTime(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public InputStream getUnicodeStream(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public boolean rowUpdated() {
        return false;
    }

    @Override
    public void updateBinaryStream(
        final int columnIndex,
        final @Nullable InputStream x,
        final long length
    ) {
        unsupported();
    }

    @Override
    public InputStream getBinaryStream(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    /**
     * Always false. The set has no rows, so the body of a while (rs.next()) loop never runs and no
     * getter is reached.
     */
    @Override
    public boolean next() {
        return false;
    }

    /**
     * Throws instead of returning 0 for no current row.
     */
    @Override
    public int getRow() {
        unsupported();
        return 0;
    }

    @Override
    public String getString(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    @Override
    public InputStream getAsciiStream(final @Nullable String columnLabel) {
        unsupported();
        return null;
    }

    /**
     * False on an empty set, since there is no last row to be past. isFirst() and isLast() are
     * false for the same reason.
     */
    @Override
    public boolean isAfterLast() {
        return false;
    }

    @Override
    public void updateBytes(
        final int columnIndex,
        final @Nullable byte[] x
    ) {
        unsupported();
    }

    @Override
    public void updateDouble(final int columnIndex, final double x) {
        unsupported();
    }

    @Override
    public void updateClob(
        final @Nullable String columnLabel,
        final @Nullable Reader reader,
        final long length
    ) {
        unsupported();
    }

    @Override
    public Date getDate(
        final @Nullable String columnLabel,
        final @Nullable Calendar cal
    ) {
        unsupported();
        return null;
    }

    @Override
    public void updateAsciiStream(
        final @Nullable String columnLabel,
        final @Nullable InputStream x
    ) {
        unsupported();
    }

    @Override
    public void updateBinaryStream(
        final int columnIndex,
        final @Nullable InputStream x
    ) {
        unsupported();
    }
}
