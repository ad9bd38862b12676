/*
 * Thin wrapper that forwards every call to one Preferences node. Colours are stored as the int
 * from Color.getRGB. Stored values reach the backing store no later than flush.
 */
package com.norsavia.rtappbuilder;

import java.awt.Color;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The builder's user preferences, kept in the java.util.prefs user node of this package.
 * Colours are stored as RGB ints.
 */
class AppBuilderPreferences {

  /**
   * The node path comes from the package name, so every class in this package using it shares
   * these keys.
   */
  private final Preferences node = Preferences.userNodeForPackage(AppBuilderPreferences.class);

  /** @return the stored value, or def */
  public String get(String key, String def) {
    return node.get(key, def);
  }

  /** Stores a value. */
  public void put(String key, String value) {
    node.put(key, value);
  }

  /** @return the stored value, or def */
  public int getInt(String key, int def) {
    return node.getInt(key, def);
  }

  /** Stores a value. */
  public void putInt(String key, int value) {
    node.putInt(key, value);
  }

  /** @return the stored value, or def */
  public boolean getBoolean(String key, boolean def) {
    return node.getBoolean(key, def);
  }

  /** Stores a value. */
  public void putBoolean(String key, boolean value) {
    node.putBoolean(key, value);
  }

  /** @return the stored colour, or def */
  public Color getColor(String key, Color def) {
    // The key's presence is checked first because getInt alone cannot tell a missing key from one
    // holding 0. new Color(int) uses only the low 24 bits and makes the colour opaque, so a
    // translucent colour comes back fully opaque. A stored value that is not an int yields 0,
    // which is black.
    return node.get(key, null) == null ? def : new Color(node.getInt(key, 0));
  }

  /** Stores a colour as its RGB int. */
  public void putColor(String key, Color c) {
    node.putInt(key, c.getRGB());
  }

  /** Writes the stored values to the backing store. */
  public void flush() throws BackingStoreException {
    node.flush();
  }
}
