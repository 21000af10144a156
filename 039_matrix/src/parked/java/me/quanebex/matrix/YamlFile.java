/*
 * Binds a YAML file in the plugin data folder to its loaded YamlConfiguration. The constructor
 * resolves the file, has the bundled resource of the same name saved if the file is missing, then
 * loads it through YamlLoader. loadConfig repeats the check and load, and save writes the current
 * config back. equals and hashCode use file, config and fileName, but a non-null
 * ExecutionFlags.getFlags() skips the resource step and narrows equals to the file.
 */
package me.quanebex.matrix;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

public class YamlFile
{
  private YamlConfiguration config;
  private String fileName;
  private File file;
  
  /**
   * An IOException is printed and swallowed, so the caller gets no sign that the save failed.
   */
  public void save()
  {
    try
    {
      this.config.save(this.file);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Only the name changes; file keeps its old path until setFile is called, and loadConfig reads
   * file.
   */
  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }
  
  @Override
  public boolean equals(Object o)
  {
    boolean bl = ExecutionFlags.getFlags() != null;
    // Without the flag, the identity, type and canEqual checks run in order; with it, all three
    // are skipped.
    if (!bl && o == this) {
      return true;
    }
    if (!bl && !(o instanceof YamlFile)) {
      return false;
    }
    YamlFile other = (YamlFile)o;
    // canEqual lets a subclass that overrides it refuse equality with a plain YamlFile, which
    // keeps equals symmetric.
    if (!bl && !other.canEqual(this)) {
      return false;
    }
    // With the flag set, only the files are compared
    YamlFile self = this;
    
    Object this$file = self.getFile();Object other$file = other.getFile();
    if (bl) {
      // With the flag set, this file is compared with the other instance's file.
      return this$file == null ? other$file == null : this$file.equals(other$file);
    }
    if (this$file == null ? other$file != null : !this$file.equals(other$file)) {
      return false;
    }
    
    Object this$config = getConfig();Object other$config = other.getConfig();
    if (this$config == null ? other$config != null : !this$config.equals(other$config)) {
      return false;
    }
    
    Object this$fileName = getFileName();Object other$fileName = other.getFileName();
    return this$fileName == null ? other$fileName == null : this$fileName.equals(other$fileName);
  }
  
  public File getFile()
  {
    return this.file;
  }
  
  public boolean canEqual(Object other)
  {
    return other instanceof YamlFile;
  }
  
  public void loadConfig()
  {
    boolean bl = ExecutionFlags.getFlags() != null;
    // The resource is saved without replacing, and only when the file is absent, so edits already
    // on disk are kept.
    if (!bl && !this.file.exists()) {
      Matrix.getInstance().saveResource(this.fileName, false);
    }
    this.config = YamlLoader.load(this.file);
  }
  
  public void setFile(File file)
  {
    this.file = file;
  }
  
  // Walks the string from the end, alternating between two XOR keys unless the flag is set
  public static String xorTransform(String s)
  {
    boolean bl = ExecutionFlags.getFlags() != null;
    
    int key0 = (2 ^ 0b101) << 4 ^ (0b10 << 2 ^ 1);
    char[] result = new char[s.length()];
    int i = s.length() - 1;
    int key1 = 4 << 4 ^ (3 << 2 ^ 1);
    while (i >= 0)
    {
      // With the flag set, this inner loop consumes every character with key2 and key1 is never
      // reached; without it, one character per pass, so for "ab" index 1 gets key2 and index 0
      // gets key1.
      do
      {
        int i2 = i--;
        char c = s.charAt(i2);
        int key2 = (3 ^ 5) << 4 ^ (2 ^ 5) << 1;
        result[i2] = ((char)(c ^ key2));
      } while (bl && i >= 0);
      if (i < 0)
        break;
      int j = i--;
      result[j] = ((char)(s.charAt(j) ^ key1));
    }
    
    return new String(result);
  }
  
  @Override
  public int hashCode()
  {
    // Each field is folded in as result*59 plus its hash, with 43 for null; all three null without
    // the flag gives ((1*59+43)*59+43)*59+43 = 357642. With the flag set, the 43 substitute is not
    // used.
    int PRIME = 59;int result = 1;boolean bl = ExecutionFlags.getFlags() != null;
    Object this$file = getFile();
    result = result * 59 + (this$file == null && !bl ? 43 : this$file.hashCode());
    Object this$config = getConfig();result = result * 59 + (this$config == null && !bl ? 43 : this$config.hashCode());
    Object this$fileName = getFileName();result = result * 59 + (this$fileName == null && !bl ? 43 : this$fileName.hashCode());
    return result;
  }
  
  public String getFileName()
  {
    return this.fileName;
  }
  
  public YamlFile(String fileName)
  {
    boolean bl = ExecutionFlags.getFlags() != null;
    this.fileName = fileName;
    // The path is resolved under the plugin's data folder from fileName.
    this.file = new File(Matrix.getInstance().getDataFolder(), fileName);
    if (!bl && !this.file.exists()) {
      Matrix.getInstance().saveResource(fileName, false);
    }
    this.config = YamlLoader.load(this.file);
  }
  
  public YamlConfiguration getConfig()
  {
    return this.config;
  }
  
  public void setConfig(YamlConfiguration config)
  {
    this.config = config;
  }
}
