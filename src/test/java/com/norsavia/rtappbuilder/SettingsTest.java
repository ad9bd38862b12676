package com.norsavia.rtappbuilder;

import static com.norsavia.TestGui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.TestGui;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

/**
 * What stands behind Edit > Preferences, and the message bundles.
 */
class SettingsTest {

  @Test
  void preferencesKeepColoursAsRgbAcrossInstances() throws Exception {
    String key = "t3TestColour";
    try {
      new AppBuilderPreferences().putColor(key, new Color(10, 20, 30));
      AppBuilderPreferences again = new AppBuilderPreferences();
      assertEquals(new Color(10, 20, 30), again.getColor(key, Color.red));
      assertEquals(new Color(10, 20, 30).getRGB(), again.getInt(key, 0));
      assertEquals(Color.red, again.getColor(key + "Absent", Color.red));
    } finally {
      Preferences.userNodeForPackage(AppBuilderPreferences.class).remove(key);
    }
  }

  /**
   * The dialog needs an AppBuilder, which cannot be made; given none, its form is built before
   * the first read of the builder fails.
   */
  @Test
  void preferencesDialogLabelsTheCheckBoxModernLayout() throws Exception {
    AppBuilderPreferencesDialog dialog = onEdt(() -> {
      try {
        new AppBuilderPreferencesDialog(null);
      } catch (NullPointerException expected) {
        // no builder to read the current values from
      }
      return Stream.of(Window.getWindows()).filter(w -> w instanceof AppBuilderPreferencesDialog && w.isDisplayable())
          .map(w -> (AppBuilderPreferencesDialog)w).findFirst().get();
    });
    assertTrue(TestGui.findButton(dialog, "Use modern layout for toolbox") instanceof JCheckBox);
    onEdt(() -> {
      dialog.dispose();
      return null;
    });
  }

  @Test
  void everyMessageKeyReadExistsInItsBundle() throws Exception {
    Pattern call = Pattern.compile("(?:getMessage|getString)\\(\"([^\"]+)\"\\)");
    int keys = 0;
    for (String pkg : new String[] {"rtappbuilder", "versioning"}) {
      ResourceBundle bundle = ResourceBundle.getBundle("com.norsavia." + pkg + ".messages");
      try (Stream<Path> files = Files.list(new File("src/main/java/com/norsavia/" + pkg).toPath())) {
        for (Path f : (Iterable<Path>)files::iterator) {
          Matcher m = call.matcher(Files.readString(f));
          while (m.find()) {
            assertTrue(bundle.containsKey(m.group(1)), f.getFileName() + ": " + m.group(1));
            keys++;
          }
        }
      }
    }
    assertTrue(keys > 80, "keys read: " + keys);
  }
}
