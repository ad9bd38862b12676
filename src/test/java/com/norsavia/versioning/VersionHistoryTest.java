/*
 * Drives AppVersionHistory through saving two snapshots of a demo application, listing them,
 * restoring them with and without runtime data, and dropping a snapshot whose file was deleted by
 * hand. It also checks the result and user name of VersionInfoDialog. Each test works on the
 * application file, its .gappj companion and one runtime data file, whose paths are set up in the
 * constructor.
 */
package com.norsavia.versioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norsavia.TestGui;
import com.norsavia.common.PlatformSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** File > Save to Version History and the history viewer's switch back to a version. */
class VersionHistoryTest {
    private final Path app;
    private final Path json;
    private final Path data;

    /**
     * JUnit Jupiter builds a new instance for each test method by default, so this runs once per
     * test. The paths are looked up after TestGui.newHome() so they come from the layout in place
     * once that call has run.
     */
    VersionHistoryTest() throws Exception {
        TestGui.newHome();
        app = PlatformSettings.GetApplicationFileFromName("demo").toPath();
        json = PlatformSettings.GetJsonAppFile(app.toFile()).toPath();
        data = Path.of(PlatformSettings.GetApplicationRuntimeDataDirectory("demo"), "data.txt");
    }

    private void write(String appText, String dataText) throws Exception {
        Files.writeString(app, appText);
        // Files.writeString does not create missing parent folders, so the runtime folder is made
        // first.
        Files.createDirectories(data.getParent());
        Files.writeString(data, dataText);
    }

    @Test
    void savesListsAndRestoresVersions() throws Exception {
        write("v1", "r1");
        new AppVersionHistory("demo").saveVersion("first", "ann");
        // Versions are told apart and restored by save time, so the pause keeps the two saves from
        // getting the same time.
        Thread.sleep(5);
        write("v2", "r2");
        Files.writeString(json, "j2");
        new AppVersionHistory("demo").saveVersion("second", "bob");

        // A fresh instance reads back versions saved through other instances, so the list comes
        // from stored state, not from one object's memory.
        AppVersionHistory history = new AppVersionHistory("demo");
        List<VersionInfo> versions = history.getVersions();
        // The list is in save order: index 0 is the first save and index 1 is the second.
        assertEquals(List.of("first", "second"), versions.stream().map(VersionInfo::getDescription).toList());
        assertEquals(List.of("ann", "bob"), versions.stream().map(VersionInfo::getUserName).toList());

        // Without runtime data the runtime folder stays; the first version had no .gappj.
        history.restoreVersion(versions.get(0).getSaveTime(), false);
        assertEquals("v1", Files.readString(app));
        assertFalse(Files.exists(json));
        assertEquals("r2", Files.readString(data));
        // With runtime data, a file made after the snapshot goes too.
        Files.writeString(data.resolveSibling("later.txt"), "r3");
        history.restoreVersion(versions.get(0).getSaveTime(), true);
        assertEquals("r1", Files.readString(data));
        assertFalse(Files.exists(data.resolveSibling("later.txt")));

        // The .gappj removed by the first restore comes back here, since only the second snapshot
        // holds it.
        history.restoreVersion(versions.get(1).getSaveTime(), false);
        assertEquals("v2", Files.readString(app));
        assertEquals("j2", Files.readString(json));
    }

    @Test
    void snapshotDeletedByHandLeavesTheList() throws Exception {
        write("v1", "r1");
        AppVersionHistory history = new AppVersionHistory("demo");
        history.saveVersion("first", "ann");
        Thread.sleep(5);
        history.saveVersion("second", "bob");
        // Looks up the stored file of the first snapshot by its save time.
        File first = history.getAppVersionFile(history.getVersions().get(0).getSaveTime());
        Files.delete(first.toPath());
        // A new instance no longer lists a version whose snapshot file is gone, so only the second
        // save remains.
        List<VersionInfo> versions = new AppVersionHistory("demo").getVersions();
        assertEquals(List.of("second"), versions.stream().map(VersionInfo::getDescription).toList());
    }

    @Test
    void versionInfoDialogResultIsZeroOnlyOnOk() throws Exception {
        for (String button : new String[] {"OK", "Cancel"}) {
            // The dialog is built on the event dispatch thread, with no owner.
            VersionInfoDialog dialog = TestGui.onEdt(() -> new VersionInfoDialog(null));
            // The answer is arranged before the dialog is shown, so it is ready when the dialog
            // appears.
            TestGui.answerNextDialog(button);
            TestGui.onEdt(() -> {
                dialog.setVisible(true);
                return null;
            });
            // OK gives 0 and Cancel gives 1; the loop runs once for each button.
            assertEquals(button.equals("OK") ? 0 : 1, dialog.getResult());
            // Either way, the user name defaults to the system property user.name.
            assertEquals(System.getProperty("user.name"), dialog.getUserName());
        }
    }
}
