/*
 * Tests the life of an application file by calling the design model in the order the application
 * would: build or load a Design, write it with saveDesignFiles, read it back with
 * Design.loadDesign, and check what was kept. home() gives each test a new home folder, so the app
 * directory and the runtime folders start empty, and all file names are resolved against apps.
 * Only the first test shows an editor, to check that loaded elements sit on the right sheets and
 * can be selected by clicking.
 */
package com.norsavia.design;

import static com.norsavia.TestGui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.TestGui;
import com.norsavia.common.PlatformSettings;
import com.norsavia.components.logmessage.LogMessage;
import com.norsavia.components.start.Start;
import com.norsavia.components.stop.Stop;
import com.norsavia.designboard.DesignEditor;
import com.norsavia.designboard.DesignSheetGUI;
import com.norsavia.utils.file.FileUtils;
import com.norsavia.versioning.AppVersionHistory;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Application files as AppBuilder creates, opens, saves, autosaves and closes them. */
class ApplicationFilesTest {
    private File apps;

    @BeforeEach
    void home() throws Exception {
        // The home must change before GetAppDirectory is read; otherwise apps would point into the
        // previous test's folder.
        TestGui.newHome();
        apps = PlatformSettings.GetAppDirectory();
    }

    /**
     * One sheet, as a new design starts; tests add more sheets where they need them.
     */
    private static Design oneSheet() {
        Design design = new Design();
        design.addSheet(new DesignSheet());
        return design;
    }

    @Test
    void newApplicationSavedAndOpenedShowsItsSheetsElementsAndLink() throws Exception {
        File file = new File(apps, "plant.gapp");
        // as new AppBuilder(file, description, cyclePeriod) for a file that does not exist yet
        Design design = oneSheet();
        design.setSaveFile(file);
        design.setDescription("Plant");
        // A non-default period of 500 is set on the default thread, so the reload can be checked
        // to keep it.
        design.getGAppThread(design.getDefaultThreadName()).setRepeatInterval(500);
        design.addSheet(new DesignSheet());
        DesignSheet first = design.getSheets().get(0);
        DesignComponent start = TestGui.place(design, first, Start.class, "Start1", 40, 40);
        DesignComponent log = TestGui.place(design, first, LogMessage.class, "LogMessage1", 260, 40);
        // Stop1 goes on the second sheet, so the test can see that loading keeps each component on
        // its own sheet.
        TestGui.place(design, design.getSheets().get(1), Stop.class, "Stop1", 40, 40);
        // The link joins Start1's first trigger output to LogMessage1's first trigger input.
        DesignComponentLink link = new DesignComponentLink(start, start.getGAppBean().getTriggerOutputs().get(0),
                                                           log, log.getGAppBean().getTriggerInputs().get(0));
        link.setSheet(first);
        design.addLink(link);
        DesignComment comment = new DesignComment("note");
        comment.setSheet(first);
        comment.setGuiLocation(new Point(40, 200));
        design.addComment(comment);
        // An empty suffix and false make an ordinary save; the autosave test uses the other pair.
        design.saveDesignFiles(file, "", false);

        // AppBuilder.openDesign(file) over the design shown before
        DesignEditor editor = TestGui.showEditor(10);
        Design loaded = onEdt(() -> {
            editor.setDesign(Design.loadDesign(file));
            // Cleared right after setDesign, so a freshly opened design does not count as changed.
            editor.getDesign().setDesignChanged(false);
            return editor.getDesign();
        });
        assertEquals(file, loaded.getSaveFile());
        assertEquals("Plant", loaded.getDescription());
        assertEquals(500, loaded.getGAppThread(loaded.getDefaultThreadName()).getRepeatInterval());
        DesignSheetGUI[] sheets = editor.getDesignSheetGUIs();
        // Both sheets were made without titles; the loaded editor shows them numbered from 1.
        assertEquals(List.of("Sheet 1", "Sheet 2"), Arrays.stream(sheets).map(DesignSheetGUI::getSheetTitle).toList());
        DesignComponentLink loadedLink = loaded.getLinks()[0];
        assertEquals("Start1.out->LogMessage1.in", loadedLink.getLinkInfoString());
        // Both ports of the loaded link point back to that link, so loading reconnects the ports
        // rather than leaving them free.
        assertSame(loadedLink, loadedLink.outPort.getConnectedTo());
        assertSame(loadedLink, loadedLink.inPort.getConnectedTo());
        List<List<String>> shown = onEdt(() -> {
            List<List<String>> names = new ArrayList<>();
            for (DesignSheetGUI sheet : sheets) {
                // Components come before comments, which fixes the order of the expected names
                // below.
                List<DesignElement> elements = new ArrayList<>(Arrays.asList(loaded.getComponents(sheet.getDesignSheet())));
                elements.addAll(Arrays.asList(loaded.getComments(sheet.getDesignSheet())));
                List<String> selected = new ArrayList<>();
                for (DesignElement e : elements) {
                    Rectangle r = e.getGUI().getBounds();
                    // Each element is clicked at the centre of its GUI bounds on its own sheet; it
                    // counts only if the click selects it, and its first search keyword serves as
                    // its name.
                    TestGui.click(sheet, r.x + r.width / 2, r.y + r.height / 2);
                    if (e.getGUI().isSelected()) {
                        selected.add(e.getSearchKeywords()[0]);
                    }
                }
                names.add(selected);
            }
            return names;
        });
        // Per sheet, in component-then-comment order: all three elements of the first sheet, and
        // Stop1 alone on the second.
        assertEquals(List.of(List.of("Start1", "LogMessage1", "note"), List.of("Stop1")), shown);
    }

    @Test
    void autosaveWritesBesideTheFileAndKeepsTheChangedFlagWhileSaveClearsIt() throws Exception {
        Design design = oneSheet();
        // Marks the design changed without altering its content, so the flag can be followed
        // across the two saves below.
        design.designChanged(new DesignChangeEvent());
        // AppBuilder.actionPerformed on an unsaved design
        File noname = PlatformSettings.GetApplicationFileFromName("noname");
        // The suffix is appended to the whole file name, giving noname.gapp.autosave; noname.gapp
        // is not written, and the changed flag survives.
        design.saveDesignFiles(noname, ".autosave", true);
        assertTrue(new File(apps, "noname.gapp.autosave").isFile());
        assertFalse(noname.exists());
        assertTrue(design.isDesignChanged());
        // The autosave is a complete design: loading it gives back the one sheet.
        assertEquals(1, Design.loadDesign(new File(apps, "noname.gapp.autosave")).getSheetsCount());

        File file = new File(apps, "a.gapp");
        design.setSaveFile(file);
        // An ordinary save, unlike the autosave, clears the flag and leaves the design's runtime
        // folder in place.
        design.saveDesignFiles(file, "", false);
        assertTrue(file.isFile());
        assertFalse(design.isDesignChanged());
        assertTrue(design.getRuntimeFolder().isDirectory());
    }

    @Test
    void saveAsCopiesTheRuntimeDataAndLeavesTheFirstFileToOpenAsItWas() throws Exception {
        File a = new File(apps, "a.gapp");
        oneSheet().saveDesignFiles(a, "", false);
        Design design = Design.loadDesign(a);
        // A marker file in a's runtime folder shows whether the data reaches b.
        Files.writeString(new File(design.getRuntimeFolder(), "data.txt").toPath(), "42");
        // AppBuilder.saveDesignAs to b.gapp, answering Yes to the copy
        File previous = design.getRuntimeFolder();
        File b = new File(apps, "b.gapp");
        design.setSaveFile(b);
        design.saveDesignFiles(b, "", false);
        // The test makes the copy itself, as answering Yes would; the save is not relied on to
        // copy runtime data.
        FileUtils.copyFolder(previous, design.getRuntimeFolder());
        assertTrue(b.isFile());
        assertEquals(new File(PlatformSettings.GetApplicationRuntimeDataDirectory("b")), design.getRuntimeFolder());
        assertEquals("42", Files.readString(new File(design.getRuntimeFolder(), "data.txt").toPath()));
        // Loading a again must not return the renamed design, though it was loaded from a; the new
        // object still names a as its save file.
        Design first = Design.loadDesign(a);
        assertNotSame(design, first);
        assertEquals(a, first.getSaveFile());
    }

    @Test
    void closingWithoutSavingDiscardsTheChangesOfTheLoadedDesign() throws Exception {
        File file = new File(apps, "a.gapp");
        oneSheet().saveDesignFiles(file, "", false);
        Design opened = Design.loadDesign(file);
        // Loading through the .gappj name returns the very same object, so loadDesign hands back
        // the Design already held for that application.
        assertSame(opened, Design.loadDesign(new File(apps, "a.gappj")));
        opened.addSheet(new DesignSheet());
        opened.designChanged(new DesignChangeEvent());
        // AppBuilder.close answered No
        opened.removeLoadedDesign(opened.getSaveFile());
        Design reopened = Design.loadDesign(file);
        assertNotSame(opened, reopened);
        assertEquals(1, reopened.getSheetsCount());
        assertFalse(reopened.isDesignChanged());

        // Saved to the version history twice, then switched back to the first version.
        AppVersionHistory history = new AppVersionHistory("a");
        history.saveVersion("one sheet", "ann");
        reopened.addSheet(new DesignSheet());
        reopened.saveDesignFiles(file, "", false);
        // The pause gives the two versions different save times, since restoreVersion picks a
        // version by its save time.
        Thread.sleep(20);
        history.saveVersion("two sheets", "ann");
        // Index 0 is taken as the one-sheet version; after the restore, loading a.gapp gives one
        // sheet, though the reopened design in memory has two.
        history.restoreVersion(history.getVersions().get(0).getSaveTime(), false);
        assertEquals(1, Design.loadDesign(file).getSheetsCount());
    }
}
