/*
 * Checks that every message key read by a literal getMessage or getString call in the main sources
 * of two packages exists in that package's messages bundle. It also checks that enough such reads
 * were found for the check to mean something.
 */
package com.norsavia.rtappbuilder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The message bundles.
 */
class SettingsTest {

  @Test
  void everyMessageKeyReadExistsInItsBundle() throws Exception {
    // Captures only a single string-literal argument. For example, getString("app.title") yields
    // app.title. Calls built from variables, concatenation or extra arguments are not matched, so
    // their keys go unchecked.
    Pattern call = Pattern.compile("(?:getMessage|getString)\\(\"([^\"]+)\"\\)");
    int keys = 0;
    for (String pkg : new String[] {"rtappbuilder", "versioning"}) {
      ResourceBundle bundle = ResourceBundle.getBundle("com.norsavia." + pkg + ".messages");
      // The path is relative to the working directory, so the test must run from the project root.
      // Files.list gives only the folder's own entries, not subpackages.
      try (Stream<Path> files = Files.list(new File("src/main/java/com/norsavia/" + pkg).toPath())) {
        for (Path f : (Iterable<Path>)files::iterator) {
          Matcher m = call.matcher(Files.readString(f));
          while (m.find()) {
            // containsKey also searches the bundle's parents, and the failure message names both
            // the source file and the key.
            assertTrue(bundle.containsKey(m.group(1)), f.getFileName() + ": " + m.group(1));
            keys++;
          }
        }
      }
    }
    // Sets a floor on matches, so the test fails instead of passing silently when the pattern or
    // folders stop finding calls and nothing gets checked.
    assertTrue(keys > 80, "keys read: " + keys);
  }
}
