/*
 * Holds an application design and keeps its parts consistent: the add and remove methods connect
 * or free link ports, register the design as a rename listener on each bean, and report through
 * designChanged, which sets the changed flag before notifying listeners. Opening a file goes
 * through a static cache keyed by the canonical application file, so repeated opens return the
 * same live object. Loading restores what serialization leaves out, in this order: the listener
 * list, the port connections and the rename listeners.
 */
package com.norsavia.design;

import com.norsavia.common.PlatformSettings;
import com.norsavia.design.gui.DesignComponentGUI;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * An application design: its sheets, the components, links and comments placed on them, its
 * threads and description. It is saved with Java serialization, after a format number. The save
 * file, the changed flag and the listeners are not saved.
 */
public class Design implements Serializable, PropertyChangeListener {
    private static final long serialVersionUID = 1L;
    /** The format number written before a saved design. */
    public static final int FORMAT_VERSION = 2;
    /**
     * Every new design gets a thread of this name, so components always have a thread to run in.
     */
    private static final String DEFAULT_THREAD_NAME = "Main";
    /**
     * Shared by every Design in the program. It is keyed by the canonical resolved file, so two
     * paths to one file find the same entry.
     */
    private static final HashMap<File, Design> loadedDesigns = new HashMap<>();

    /**
     * These five lists and the description are the saved state. The transient fields below come
     * back as false, 0 or null after reading.
     */
    private final ArrayList<DesignSheet> sheets = new ArrayList<>();
    private final ArrayList<DesignComponent> components = new ArrayList<>();
    private final ArrayList<DesignComponentLink> links = new ArrayList<>();
    private final ArrayList<DesignComment> comments = new ArrayList<>();
    private final ArrayList<GAppThread> threads = new ArrayList<>();
    private String description = "";
    /**
     * The stream loader does not set this, so a design read from a stream has no save file until
     * setSaveFile is called.
     */
    private transient File saveFile;
    /** When the file was last written as this design was read from it. */
    private transient long loadedFileTime;
    private transient boolean designChanged;
    /**
     * Deserialization does not run this initializer, so loadDesign must recreate the list or
     * addDesignChangeListener would hit null.
     */
    private transient ArrayList<DesignChangeListener> listeners = new ArrayList<>();

    /**
     * An empty design with its default thread and no sheet.
     */
    public Design() {
        // The clipboard constructor chains to this one, so it gets the default thread too.
        threads.add(new GAppThread(DEFAULT_THREAD_NAME));
    }

    /**
     * A design of part of another one, as copied to the clipboard. It does not listen to the
     * beans, which still belong to the other design.
     *
     * @param components the components
     * @param links the links, each between two of the components
     * @param comments the comments
     */
    public Design(ArrayList<DesignComponent> components, ArrayList<DesignComponentLink> links,
                  ArrayList<DesignComment> comments) {
        this();
        // Plain addAll skips addLink, so the link ports are not touched and no event is sent.
        this.components.addAll(components);
        this.links.addAll(links);
        this.comments.addAll(comments);
    }

    /**
     * Reads a design written by saveDesign, connects its ports and listens to its beans.
     *
     * @param in the stream to read
     * @param formatVersion the format number the stream must carry
     * @return the design
     * @throws IOException when the stream cannot be read or carries another format
     * @throws ClassNotFoundException when a saved class is missing
     */
    public static Design loadDesign(InputStream in, int formatVersion) throws IOException, ClassNotFoundException {
        ObjectInputStream objIn = new ObjectInputStream(in);
        // The format number is read before the object, so a file in another format is refused
        // before any class is loaded.
        int version = objIn.readInt();
        if (version != formatVersion) {
            throw new IOException("Unsupported design format " + version);
        }
        Design design = (Design)objIn.readObject();
        // The listener list comes back null after reading, so it is recreated before anything can
        // register.
        design.listeners = new ArrayList<>();
        // Points both ports of every link at that link, as addLink does.
        for (DesignComponentLink link : design.links) {
            connect(link, link);
        }
        // Registers for "name" changes on each bean, as addComponent does, so renaming a loaded
        // component marks the design changed.
        for (DesignComponent comp : design.components) {
            comp.getGAppBean().addPropertyChangeListener("name", design);
        }
        return design;
    }

    /**
     * Opens an application file. A design already loaded from the same file is returned as it
     * is, with its unsaved changes, until removeLoadedDesign drops it, it is saved elsewhere or
     * the file is written again.
     *
     * @param file the application file, resolved by PlatformSettings.ResolveAppFileToLoad
     * @return the design, whose save file is the file read
     * @throws Exception when the file cannot be read
     */
    public static Design loadDesign(File file) throws Exception {
        // This resolves the file the same way removeLoadedDesign does, so both compute the same
        // cache key.
        File appFile = PlatformSettings.ResolveAppFileToLoad(file);
        File key = PlatformSettings.GetCanonicalAppFile(appFile);
        Design design = loadedDesigns.get(key);
        // The file is read again when nothing is cached, when the cached design now saves
        // elsewhere, or when the file's modification time differs from the one recorded at load.
        // Saving to the file leaves loadedFileTime unchanged, so the next open after a save reads
        // the file again.
        if (design == null || !key.equals(PlatformSettings.GetCanonicalAppFile(design.getSaveFile()))
                || design.loadedFileTime != appFile.lastModified()) {
            // If reading or the format check throws, the stream is still closed and the cache is
            // left as it was.
            try (InputStream in = new FileInputStream(appFile)) {
                design = loadDesign(in, FORMAT_VERSION);
            }
            // The save file and time are recorded only after a successful read, and the new design
            // replaces any stale entry.
            design.setSaveFile(appFile);
            design.loadedFileTime = appFile.lastModified();
            loadedDesigns.put(key, design);
        }
        return design;
    }

    /**
     * Forgets the design loaded from a file, so the next load reads the file again.
     *
     * @param file the application file, or null for a design never saved
     */
    public void removeLoadedDesign(File file) {
        if (file != null) {
            loadedDesigns.remove(PlatformSettings.GetCanonicalAppFile(PlatformSettings.ResolveAppFileToLoad(file)));
        }
    }

    /**
     * Writes the format number and the design.
     *
     * @param out the stream to write to
     * @param markSaved true to clear the changed flag
     * @throws IOException when writing fails
     */
    public void saveDesign(OutputStream out, boolean markSaved) throws IOException {
        // The object stream is flushed but never closed, so the caller still owns out.
        ObjectOutputStream objOut = new ObjectOutputStream(out);
        objOut.writeInt(FORMAT_VERSION);
        objOut.writeObject(this);
        objOut.flush();
        // The flag is cleared only after the write and flush succeed, so a failed save leaves the
        // design marked changed.
        if (markSaved) {
            designChanged = false;
        }
    }

    /**
     * Writes the design to base + suffix. A manual save clears the changed flag and makes the
     * application's runtime folder; an autosave does neither.
     *
     * @param base the application file
     * @param suffix "" or ".autosave"
     * @param autoSave true for an autosave
     * @throws IOException when writing fails
     */
    public void saveDesignFiles(File base, String suffix, boolean autoSave) throws IOException {
        // For example, base /d/app with suffix .autosave gives /d/app.autosave.
        File target = new File(base.getPath() + suffix);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            saveDesign(out, !autoSave);
        }
        // This is reached only after a successful write. mkdirs leaves an existing folder alone.
        if (!autoSave) {
            runtimeFolderOf(base).mkdirs();
        }
    }

    private static File runtimeFolderOf(File appFile) {
        // The folder depends only on the application name taken from the file, not on where the
        // file is.
        return new File(PlatformSettings.GetApplicationRuntimeDataDirectory(PlatformSettings.GetApplicationNameFromFile(appFile)));
    }

    /**
     * @return the runtime data folder of the saved application, or null when never saved
     */
    public File getRuntimeFolder() {
        return saveFile == null ? null : runtimeFolderOf(saveFile);
    }

    /**
     * @return the application file, or null until the design is saved
     */
    public File getSaveFile() {
        return saveFile;
    }

    /**
     * @param saveFile the application file
     */
    public void setSaveFile(File saveFile) {
        this.saveFile = saveFile;
    }

    /**
     * @return the application description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the application description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return true when the design changed since it was loaded or saved
     */
    public boolean isDesignChanged() {
        return designChanged;
    }

    /**
     * @param changed the new changed flag
     */
    public void setDesignChanged(boolean changed) {
        designChanged = changed;
    }

    /**
     * @param listener told of every change
     */
    public void addDesignChangeListener(DesignChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * @param listener no longer told of changes
     */
    public void removeDesignChangeListener(DesignChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Marks the design changed and tells the listeners.
     *
     * @param evt what changed
     */
    public void designChanged(DesignChangeEvent evt) {
        designChanged = true;
        // Iterates over a copy, so a listener may add or remove listeners during the call without
        // a ConcurrentModificationException.
        for (DesignChangeListener listener : new ArrayList<>(listeners)) {
            listener.designChanged(evt);
        }
    }

    /**
     * A bean of the design was renamed: the design has changed.
     *
     * @param evt the "name" change
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Matches components by the identity of their bean with the event source. If no bean
        // matches, the event names no element but the design is still marked changed.
        ArrayList<DesignElement> changed = new ArrayList<>();
        for (DesignComponent comp : components) {
            if (comp.getGAppBean() == evt.getSource()) {
                changed.add(comp);
            }
        }
        designChanged(new DesignChangeEvent(changed, DesignChangeEvent.CHANGED));
    }

    /**
     * Checks each bean's configuration, recording which have errors.
     */
    public void revalidate() {
        // Each component stores its own result, then its GUI is refreshed to show it. The cast
        // requires the component's GUI to be a DesignComponentGUI.
        for (DesignComponent comp : components) {
            comp.checkConfiguration();
            ((DesignComponentGUI)comp.getGUI()).update();
        }
    }

    // Sheets ---------------------------------------------------------------------------------

    /**
     * Appends a sheet; a sheet whose name is taken is renamed "Sheet n" with the first free n.
     *
     * @param sheet the sheet
     */
    public void addSheet(DesignSheet sheet) {
        // A sheet is renamed only when its name clashes, counting up from 1. For example, with
        // Sheet 1 and Sheet 2 present, another Sheet 1 becomes Sheet 3. No event is sent.
        if (hasSheetNamed(sheet.getSheetName())) {
            int n = 1;
            while (hasSheetNamed("Sheet " + n)) {
                n++;
            }
            sheet.setSheetName("Sheet " + n);
        }
        sheets.add(sheet);
    }

    private boolean hasSheetNamed(String name) {
        return sheets.stream().anyMatch(s -> s.getSheetName().equals(name));
    }

    /**
     * Removes a sheet with every element placed on it; the design has changed.
     *
     * @param sheet the sheet
     */
    public void removeSheet(DesignSheet sheet) {
        sheets.remove(sheet);
        // Iterates the getLinks snapshot because removeLink edits the live list. Going through
        // removeLink also frees each link's ports.
        for (DesignComponentLink link : getLinks()) {
            if (link.getSheet() == sheet) {
                removeLink(link);
            }
        }
        // Components and comments are matched by the identity of their sheet. One general event
        // covers the whole removal.
        components.removeIf(comp -> comp.getSheet() == sheet);
        comments.removeIf(comment -> comment.getSheet() == sheet);
        designChanged(new DesignChangeEvent());
    }

    /**
     * Moves a sheet; the design has changed.
     *
     * @param sheet a sheet of the design
     * @param index its new position
     */
    public void moveSheet(DesignSheet sheet, int index) {
        // The index counts after the removal. For example, moving A to 2 in [A, B, C] gives [B, C]
        // and then [B, C, A]. An index above the remaining size throws IndexOutOfBoundsException.
        sheets.remove(sheet);
        sheets.add(index, sheet);
        designChanged(new DesignChangeEvent());
    }

    /**
     * @return the number of sheets
     */
    public int getSheetsCount() {
        return sheets.size();
    }

    /**
     * @return the sheets in tab order
     */
    public ArrayList<DesignSheet> getSheets() {
        return sheets;
    }

    // Threads --------------------------------------------------------------------------------

    /**
     * @return the name of the thread new components run in
     */
    public String getDefaultThreadName() {
        return DEFAULT_THREAD_NAME;
    }

    /**
     * @param name a thread name
     * @return the thread, or null when the design has none of that name
     */
    public GAppThread getGAppThread(String name) {
        // The name must match exactly and is case-sensitive. If several threads share a name, the
        // first in list order wins.
        return threads.stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
    }

    // Elements -------------------------------------------------------------------------------

    /**
     * @return the live list of components
     */
    public ArrayList<DesignComponent> getComponentList() {
        // Editing these live lists directly bypasses the listeners, port connections and events
        // that the add and remove methods handle.
        return components;
    }

    /**
     * @return the live list of links
     */
    public ArrayList<DesignComponentLink> getLinkList() {
        return links;
    }

    /**
     * @return the live list of comments
     */
    public ArrayList<DesignComment> getCommentList() {
        return comments;
    }

    /**
     * @return a snapshot of the components
     */
    public DesignComponent[] getComponents() {
        // The array is a copy of the list, so it can be iterated while elements are removed, but
        // the elements themselves are shared.
        return components.toArray(new DesignComponent[0]);
    }

    /**
     * @return a snapshot of the links
     */
    public DesignComponentLink[] getLinks() {
        return links.toArray(new DesignComponentLink[0]);
    }

    /**
     * @return a snapshot of the comments
     */
    public DesignComment[] getComments() {
        return comments.toArray(new DesignComment[0]);
    }

    /**
     * @param sheet a sheet
     * @return the components placed on it
     */
    public DesignComponent[] getComponents(DesignSheet sheet) {
        return components.stream().filter(c -> c.getSheet() == sheet).toArray(DesignComponent[]::new);
    }

    /**
     * @param sheet a sheet
     * @return the comments placed on it
     */
    public DesignComment[] getComments(DesignSheet sheet) {
        return comments.stream().filter(c -> c.getSheet() == sheet).toArray(DesignComment[]::new);
    }

    /**
     * @param comp a component
     * @return the links starting or ending at it
     */
    public DesignComponentLink[] getConnectedLinks(DesignComponent comp) {
        return links.stream().filter(l -> l.fromComponent == comp || l.toComponent == comp)
                    .toArray(DesignComponentLink[]::new);
    }

    /**
     * @return the number of components
     */
    public int getComponentCount() {
        return components.size();
    }

    /**
     * Adds a component and listens to its bean's renames.
     *
     * @param comp the component
     */
    public void addComponent(DesignComponent comp) {
        // No event is sent here. addElements calls this and sends one ADDED event for the whole
        // batch.
        components.add(comp);
        comp.getGAppBean().addPropertyChangeListener("name", this);
    }

    /**
     * @param comp the component to remove; its links stay until removed themselves
     */
    public void removeComponent(DesignComponent comp) {
        components.remove(comp);
    }

    /**
     * @param comment the comment to add
     */
    public void addComment(DesignComment comment) {
        comments.add(comment);
    }

    /**
     * @param comment the comment to remove
     */
    public void removeComment(DesignComment comment) {
        comments.remove(comment);
    }

    /**
     * Adds a link and connects its ports.
     *
     * @param link the link
     */
    public void addLink(DesignComponentLink link) {
        links.add(link);
        connect(link, link);
    }

    /**
     * Removes a link and frees its ports.
     *
     * @param link the link
     */
    public void removeLink(DesignComponentLink link) {
        links.remove(link);
        // Clearing both ports frees the input port, so a new link to it passes the
        // DesignComponentLink constructor check.
        connect(link, null);
    }

    /**
     * Writes the same value to both ends, so after add, remove or load the two ports agree on
     * their link.
     */
    private static void connect(DesignComponentLink link, DesignComponentLink value) {
        link.outPort.setConnectedTo(value);
        link.inPort.setConnectedTo(value);
    }

    /**
     * Adds components, links and comments and announces them in one ADDED event.
     *
     * @param comps the components
     * @param newLinks the links
     * @param newComments the comments
     */
    public void addElements(DesignComponent[] comps, DesignComponentLink[] newLinks, DesignComment[] newComments) {
        // The event list is built first, in the order components, links, comments. None of the
        // three arrays may be null.
        ArrayList<DesignElement> added = new ArrayList<>(Arrays.asList(comps));
        added.addAll(Arrays.asList(newLinks));
        added.addAll(Arrays.asList(newComments));
        Arrays.stream(comps).forEach(this::addComponent);
        Arrays.stream(newLinks).forEach(this::addLink);
        Arrays.stream(newComments).forEach(this::addComment);
        designChanged(new DesignChangeEvent(added, DesignChangeEvent.ADDED));
    }

    /**
     * Removes elements and announces them in one REMOVED event.
     *
     * @param comps the components, or null
     * @param oldLinks the links
     * @param oldComments the comments, or null
     */
    public void removeElements(DesignComponent[] comps, DesignComponentLink[] oldLinks, DesignComment[] oldComments) {
        // Unlike comps and oldComments, oldLinks must not be null. The event lists links first.
        ArrayList<DesignElement> removed = new ArrayList<>(Arrays.asList(oldLinks));
        // Links go through removeLink so their ports are freed. Components and comments are taken
        // out with removeAll, which drops every equal occurrence.
        Arrays.stream(oldLinks).forEach(this::removeLink);
        if (comps != null) {
            removed.addAll(Arrays.asList(comps));
            components.removeAll(Arrays.asList(comps));
        }
        if (oldComments != null) {
            removed.addAll(Arrays.asList(oldComments));
            comments.removeAll(Arrays.asList(oldComments));
        }
        designChanged(new DesignChangeEvent(removed, DesignChangeEvent.REMOVED));
    }

    // Layout and names -----------------------------------------------------------------------

    /**
     * Moves the components and comments so the top-left element sits at 0,0.
     */
    public void compactLayout() {
        ArrayList<DesignElement> elements = new ArrayList<>(components);
        elements.addAll(comments);
        // For an empty design the minimum is 0, so nothing moves. For example, elements at (30,
        // 50) and (10, 80) shift by (-10, -50) to (20, 0) and (0, 30). Links are not in the list.
        int minX = elements.stream().mapToInt(e -> e.getGuiLocation().x).min().orElse(0);
        int minY = elements.stream().mapToInt(e -> e.getGuiLocation().y).min().orElse(0);
        for (DesignElement e : elements) {
            Point p = e.getGuiLocation();
            p.translate(-minX, -minY);
            e.setGuiLocation(p);
        }
    }

    /**
     * Snaps every component and comment to the nearest grid point; the design has changed.
     *
     * @param gridSize the grid spacing in pixels
     */
    public void alignComponents(int gridSize) {
        ArrayList<DesignElement> elements = new ArrayList<>(components);
        elements.addAll(comments);
        for (DesignElement e : elements) {
            Point p = e.getGuiLocation();
            // Rounds to the nearest grid multiple, with halves rounding upward. With gridSize 10,
            // x 14 gives 10, x 15 gives 20 and x -15 gives -10.
            e.setGuiLocation(new Point(Math.round((float)p.x / gridSize) * gridSize,
                                       Math.round((float)p.y / gridSize) * gridSize));
        }
        designChanged(new DesignChangeEvent(elements, DesignChangeEvent.MOVED));
    }

    /**
     * @param beanClassName a bean class name
     * @return the simple class name and the first number no bean of the design uses with it
     */
    public String generateUniqueBeanName(String beanClassName) {
        // Keeps the text after the last dot, or the whole name if there is no dot. For example,
        // a.b.Timer gives Timer1, or Timer2 if Timer1 is in use.
        return uniqueName(beanClassName.substring(beanClassName.lastIndexOf('.') + 1), new ArrayList<>());
    }

    private String uniqueName(String prefix, ArrayList<String> alsoTaken) {
        int n = 1;
        // Counts up from 1 until the name is used neither by a component here nor in alsoTaken.
        while (isNameTaken(prefix + n) || alsoTaken.contains(prefix + n)) {
            n++;
        }
        return prefix + n;
    }

    private boolean isNameTaken(String name) {
        return components.stream().anyMatch(c -> name.equals(c.getName()));
    }

    /**
     * Renames the clipboard's beans whose names this design uses, and places the clipboard's
     * elements on the target sheet.
     *
     * @param clipboard the design to paste
     * @param target the sheet it is pasted on
     */
    public void prepareDesignForPaste(Design clipboard, DesignSheet target) {
        ArrayList<String> pastedNames = new ArrayList<>();
        // The clipboard's own components are renamed and moved in place, so this call changes the
        // clipboard design.
        for (DesignComponent comp : clipboard.components) {
            String name = comp.getName();
            // A name is replaced if it is used here or by an earlier pasted bean. For example, if
            // this design holds Timer1 and Timer2 and the clipboard holds the same two names, they
            // become Timer3 and then Timer4, because pastedNames already holds Timer3.
            if (isNameTaken(name) || pastedNames.contains(name)) {
                name = uniqueName(comp.getGAppBean().getClass().getSimpleName(), pastedNames);
                try {
                    comp.getGAppBean().setName(name);
                } catch (InvalidDesignArgument ex) {
                    // If the generated name is refused, the checked exception is rethrown wrapped
                    // in an unchecked one.
                    throw new IllegalStateException(ex);
                }
            }
            // Names that were kept are recorded as well, so a later clipboard bean cannot take
            // them.
            pastedNames.add(name);
            comp.setSheet(target);
        }
        clipboard.links.forEach(link -> link.setSheet(target));
        clipboard.comments.forEach(comment -> comment.setSheet(target));
    }
}
