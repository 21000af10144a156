/*
 * Keeps one YAML configuration file in the plugin's data folder. The constructor asks the plugin
 * instance to save the resource of that name when the file is missing, then loads it. save writes
 * the in-memory YamlConfiguration back to the file, and reload repeats the save-if-missing and
 * load steps. File, name and config can each be replaced on their own, and equality and hashing
 * cover all three.
 */
package me.quanebex.matrix;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigFile {
   private File file;
   private YamlConfiguration config;
   private String name;

   public void setConfig(YamlConfiguration config) {
      this.config = config;
   }

   public void save() {
      try {
         // The IOException is printed and swallowed, so callers cannot tell a failed write from a
         // successful one.
         this.config.save(this.file);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public ConfigFile(String name) {
      this.name = name;
      this.file = new File(Matrix.getInstance().getDataFolder(), name);
      if (!this.file.exists()) {
         Matrix.getInstance().saveResource(name, false);
      }

      this.config = YamlLoader.load(this.file);
   }

   public void setFile(File file) {
      this.file = file;
   }

   public YamlConfiguration getConfig() {
      return this.config;
   }

   public void setName(String name) {
      this.name = name;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof ConfigFile)) {
         return false;
      } else {
         ConfigFile other = (ConfigFile)o;
         // Calling other.canEqual(this) keeps equals symmetric, because a subclass that narrows
         // canEqual then refuses a plain ConfigFile in both directions.
         if (!other.canEqual(this)) {
            return false;
         } else {
            fileCheck: {
               Object thisFile = this.getFile();
               Object otherFile = other.getFile();
               if (thisFile == null) {
                  if (otherFile == null) {
                     break fileCheck;
                  }
               } else if (thisFile.equals(otherFile)) {
                  break fileCheck;
               }

               return false;
            }

            Object thisConfig = this.getConfig();
            Object otherConfig = other.getConfig();
            if (thisConfig == null) {
               if (otherConfig != null) {
                  return false;
               }
            } else if (!thisConfig.equals(otherConfig)) {
               return false;
            }

            Object thisName = this.getName();
            Object otherName = other.getName();
            if (thisName == null) {
               if (otherName != null) {
                  return false;
               }
            } else if (!thisName.equals(otherName)) {
               return false;
            }

            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      int result = 1;
      Object currentFile = this.getFile();
      // Each field is folded in as result * 59 plus its hash, with 43 used for null; with all
      // three null the result is 357642.
      result = result * 59 + (currentFile == null ? 43 : currentFile.hashCode());
      Object currentConfig = this.getConfig();
      result = result * 59 + (currentConfig == null ? 43 : currentConfig.hashCode());
      Object currentName = this.getName();
      result = result * 59 + (currentName == null ? 43 : currentName.hashCode());
      return result;
   }

   public void reload() {
      // The resource is chosen by name but the load reads file, so after calling only setName or
      // only setFile the two can refer to different files.
      if (!this.file.exists()) {
         Matrix.getInstance().saveResource(this.name, false);
      }

      this.config = YamlLoader.load(this.file);
   }

   // XORs the characters from the last one backwards, alternating between two keys.
   public static String xorTransform(String s) {
      char[] chars = new char[s.length()];
      // The keys are 10 and 1: << binds tighter than ^, so this is 8 ^ 2.
      int secondKey = 1 << 3 ^ 2;
      int firstKey = 1;
      int index = s.length() - 1;

      while(index >= 0) {
         // The array slot is evaluated before the right side, so both sides use the same index
         // before the decrement; an empty string skips the loop and returns empty.
         chars[index] = (char)(s.charAt(index--) ^ firstKey);
         if (index < 0) {
            break;
         }

         chars[index] = (char)(s.charAt(index--) ^ secondKey);
      }

      return new String(chars);
   }

   public File getFile() {
      return this.file;
   }

   public boolean canEqual(Object other) {
      return other instanceof ConfigFile;
   }

   public String getName() {
      return this.name;
   }
}
