/*
 * A mutable EventRecord. It stores a label, kind, group, detail, summary, error, tag, timestamp
 * and value array in public fields, each with a plain getter and setter. Nothing is validated or
 * copied, so a getter returns exactly what was last written, whether through a setter or directly
 * to the field. A static XOR decoder sits alongside the record data.
 */
package me.quanebex.matrix;

public class RecordEntry implements EventRecord {
   /**
    * The fields are public, so code may write them directly and bypass the setters.
    */
   public String label;
   public Kind kind;
   public Group group;
   public Expression detail;
   public String summary;
   public Throwable error;
   public String tag;
   /**
    * Stays 0 until setTimestamp is called or the field is assigned.
    */
   public long timestamp;
   public Object[] values;

   public String getLabel() {
      return this.label;
   }

   public Kind getKind() {
      return this.kind;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public void setError(Throwable error) {
      this.error = error;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public Group getGroup() {
      return this.group;
   }

   public void setDetail(Expression detail) {
      this.detail = detail;
   }

   public String getTag() {
      return this.tag;
   }

   /**
    * The array is kept by reference, so the caller's later changes show through getValues.
    */
   public void setValues(Object[] values) {
      this.values = values;
   }

   public Object[] getValues() {
      return this.values;
   }

   public void setSummary(String summary) {
      this.summary = summary;
   }

   public Throwable getError() {
      return this.error;
   }

   public Expression getDetail() {
      return this.detail;
   }

   /**
    * Working backwards, the last character and every second one before it are XORed with 24, and
    * the others with 120. For "ab", index 1 uses 24 and index 0 uses 120.
    */
   public static String decryptString(String encoded) {
      String source = encoded;
      char[] decoded = new char[source.length()];
      byte oddKey = 120;
      byte evenKey = 24;
      int index = source.length() - 1;

      // XOR-decodes from the last character backwards, alternating between two keys
      while(true) {
         try {
            if (index < 0) {
               break;
            }

            int position = index--;
            char current = source.charAt(position);
            decoded[position] = (char)(current ^ evenKey);
            if (index < 0) {
               break;
            }
         } catch (RuntimeException e) {
            throw unwrap(e);
         }

         try {
            int position = index--;
            decoded[position] = (char)(source.charAt(position) ^ oddKey);
         } catch (RuntimeException e) {
            throw unwrap(e);
         }
      }

      return String.valueOf(decoded);
   }

   public void setKind(Kind kind) {
      this.kind = kind;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public String getSummary() {
      return this.summary;
   }

   public void setGroup(Group group) {
      this.group = group;
   }

   /**
    * Identity helper; rethrows the caught exception as is.
    */
   private static RuntimeException unwrap(RuntimeException e) {
      return e;
   }
}
