/*
 * A TextSource that also accepts a key-value property and a raw byte payload.
 */
package me.quanebex.matrix;

public interface DataSink extends TextSource {
   void setProperty(String key, String value);

   void setData(byte[] data);
}
