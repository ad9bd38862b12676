/*
 * Runs the program's main class in a separate JVM against an empty temporary home folder. It
 * expects the process to stop by itself with exit status 1 and with nothing resembling an
 * exception on its error stream.
 */
package com.norsavia.rtappbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Starting the program: the licence server refuses, so it ends with status 1. */
class StartTest {

  @Test
  void programEndsWithStatusOneAtTheLicenceCheck() throws Exception {
    // Uses the test JVM's own java binary and class path, and gives each run a new temporary
    // folder as the home property so files from earlier runs cannot affect startup.
    Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"),
        "-Dgriffin.home=" + Files.createTempDirectory("griffin"),
        AppBuilder.class.getName()).start();
    boolean ended = p.waitFor(60, TimeUnit.SECONDS);
    if (!ended) {
      // Kills a hung child so it does not outlive the test; the assertion below then reports the
      // timeout.
      p.destroyForcibly();
    }
    assertTrue(ended, "the program did not stop at the licence check");
    String err = new String(p.getErrorStream().readAllBytes());
    // (?s) lets .* cross line breaks, so the word Exception or Error anywhere in the output fails
    // the test, which then shows the whole output.
    assertFalse(err.matches("(?s).*(Exception|Error).*"), err);
    // Reached only after the assertion above proved the process ended; exitValue throws on a
    // process that is still running.
    assertEquals(1, p.exitValue());
  }
}
