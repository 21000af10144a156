package me.quanebex.matrix;

import java.util.regex.Pattern;

public class NamePattern implements NodeMatcher {

  private static final Pattern splitPattern = Pattern.compile(xorChars(""));
  private static final Pattern stripPattern = Pattern.compile(xorChars(""));

  private final String value;

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    NamePattern other = (NamePattern) obj;
    return value.equals(other.value);
  }

  public NamePattern(String value) {
    if (value == null) {
      throw new IllegalArgumentException();
    }
    
    this.value = value;
  }

  @Override
  public boolean matches(String path) {
    path = stripPattern.matcher(path).replaceAll("");

    boolean matches = false;
    for (String p : splitPattern.split(path)) {
      if (value.equals(p)) {
        matches = true;
        break;
      }
    }

    return matches;
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  public static String xorChars(String varName) {
    String var = varName;
    char[] xoredChars = new char[var.length()];
    for (int i = xoredChars.length - 1; i >= 0; i-- ) {
      // keys alternate starting from the last character: 45, 4, 45, ...
      xoredChars[i] = (char) (var.charAt(i) ^ ((xoredChars.length - 1 - i) % 2 == 0 ? 45 : 4));
    }
    return new String(xoredChars);
  }

  @Override
  public NodeMatcher getParent() {
    return new NamePattern(getName());
  }

  @Override
  public String getName() {
    return value;
  }

  @Override
  public String toString() {
    return getName();
  }
}
