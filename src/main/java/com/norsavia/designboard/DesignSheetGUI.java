/*
 * Shows and edits one sheet of a shared Design as a Swing panel, keeping its own lists of GUI
 * wrappers for the links, components and comments whose sheet is this one. The lists are filled by
 * loadDesign and the addSheet methods, and a design change listener prunes them when elements are
 * removed. Mouse, key and popup handlers drive one DesignAction field as a small state machine: an
 * edit command or a mouse press arms it, drags draw XOR feedback, and a release or click commits
 * the change, pushes an undoable edit onto the shared UndoManager and fires a DesignChangeEvent.
 * Selection is held in two lists, and null means nothing of that kind is selected. Painting draws
 * links, then components with captions and optional live values, then comments and the find
 * highlight. Printing tiles the sheet over pages at half scale once prepareForPrint has measured
 * it.
 */
package com.norsavia.designboard;

import com.norsavia.design.Design;
import com.norsavia.design.DesignAction;
import com.norsavia.design.DesignChangeEvent;
import com.norsavia.design.DesignChangeListener;
import com.norsavia.design.DesignComment;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignComponentLink;
import com.norsavia.design.DesignElement;
import com.norsavia.design.DesignSheet;
import com.norsavia.design.IProvideLiveDisplayVariables;
import com.norsavia.design.TriggerInput;
import com.norsavia.design.gui.DesignCommentGUI;
import com.norsavia.design.gui.DesignComponentGUI;
import com.norsavia.design.gui.DesignComponentLinkGUI;
import com.norsavia.design.gui.DesignElementGUI;
import com.norsavia.design.runtime.ThreadExecutionPath;
import com.norsavia.design.runtime.data.IAppLiveData;
import com.norsavia.designboard.undo.AddComponentsUndoableEdit;
import com.norsavia.designboard.undo.DeleteComponentsUndoableEdit;
import com.norsavia.designboard.undo.MoveComponentsUndoableEdit;
import com.norsavia.utils.text.TextUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterGraphics;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.undo.UndoManager;

/**
* Title: DesignSheetGUI for displaying G-App GUI Components

* Contains the main design sheet area which is responsible for
* handling all design activities like drag, drop, add, etc..
 */
@SuppressWarnings("serial")
public class DesignSheetGUI extends JPanel implements   MouseListener,
                                    MouseMotionListener,
                                    MouseWheelListener,
                                    ActionListener,
                                    ClipboardOwner,
                                    KeyListener,
                                    Printable {
    /**
     * Pixels scrolled per mouse wheel notch, and per arrow key press when no selection lists
     * exist.
     */
    private static final int OVERRIDE_SCROLL_AMT = 45;
    private final Design                  design;
    /**
     * Null means no component is selected. The add methods create the list on demand. Removals can
     * leave an empty list rather than null, which keyPressed treats differently from null.
     */
    private ArrayList<DesignComponent>    selectedComponents;
    private ArrayList<DesignComment>      selectedComments;
    private JLabel               statusBar          = null;
    /**
     * The gesture or mode in progress, or null when idle. Edit commands and mouse presses set it,
     * and releases, clicks and popup handlers read it and clear it once the action is committed or
     * cancelled.
     */
    private transient DesignAction                 designAction;
    private String               lastSearchString   = "";
    private final DesignSheet             sheet ;
    /**
     * Together with liveDataValues, this decides whether paintComponent draws live variable values
     * under components. Both are set by showLiveData and cleared by hideLiveData.
     */
    private boolean              showLiveData       = false;
    private transient IAppLiveData               liveDataValues     = null;
    private final UndoManager             undoManager;
    /**
     * GUI wrappers of this sheet's components. They are used for hit testing, painting and size
     * measurement, and are kept in step with the design by the add/remove methods and the removal
     * listener.
     */
    private final ArrayList<DesignComponentGUI>      sheetComponents    = new ArrayList<DesignComponentGUI>();
    private final ArrayList<DesignComponentLinkGUI>  sheetLinks         = new ArrayList<DesignComponentLinkGUI>();
    private final ArrayList<DesignCommentGUI>        sheetComments      = new ArrayList<DesignCommentGUI>();
    /**
     * Kept so that deleted() can unregister the same listener instance from the design.
     */
    private final DesignChangeListener               changeListener;

    /**
     * Registers this panel as its own mouse, wheel and key listener. It then stores the sheet,
     * design and undo manager, builds the GUI lists, and finally listens for removals.
     * ToolTipManager registration is needed for getToolTipText to be consulted.
     */
    public DesignSheetGUI(DesignSheet sheet, Design design, UndoManager undoManager) {
        setOpaque(true);
        setBackground(UIManager.getColor("TextArea.background"));
        ToolTipManager.sharedInstance().registerComponent(this);
        // DesignBoardLayoutMgr positions children. The panel's preferred size is set separately by
        // pack, which measures with SimpleLayoutManager.
        setLayout(new DesignBoardLayoutMgr());
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        addKeyListener(this);
        setAutoscrolls(true);
        this.sheet        = sheet;
        this.design       = design;
        this.undoManager = undoManager;
        // Must follow the field assignments, because loadDesign filters by this.sheet and reads
        // this.design.
        loadDesign();
        // The listener sees changes to the whole design, so each branch first checks that the
        // element belongs to this sheet. Only removals are handled here.
        design.addDesignChangeListener(changeListener = evt -> {
            // Only REMOVED events are acted on. Added elements reach the lists through the code
            // that creates them, which calls addSheetComponent, addSheetLink or addSheetComment
            // directly.
            if(evt.getChangeType() == DesignChangeEvent.REMOVED) {
                for(DesignElement e : evt.getChangedComponent()) {
                	if(e instanceof DesignComponentLink) {
                		// Links are never part of the selection, so a removed link only needs to
                		// leave the link list.
                		DesignComponentLink link = (DesignComponentLink)e;
                		// check to ensure we are in the same sheet
                		if(link.getSheet() == this.sheet) {
                			// Remove the Component from the sheet
                			sheetLinks.remove(link.getGUI());
                		}
                	}
                	else if(e instanceof DesignComment) {
                		DesignComment comment = (DesignComment)e;
                		// check to ensure we are in the same sheet
                		if(comment.getSheet() == this.sheet) {
                			// Remove the Component from any selection
                			removeFromSelection(comment);
                			// Remove the Component from the sheet
                			sheetComments.remove(comment.getGUI());
                		}
                	}
                	else if(e instanceof DesignComponent) {
                		DesignComponent c = (DesignComponent)e;
                		// check to ensure we are in the same sheet
                		if(c.getSheet() == this.sheet) {
                			// Remove the Component from any selection
                			removeFromSelection(c);
                			// Remove the Component from the sheet
                			sheetComponents.remove(c.getGUI());
                		}
                	}
                }
            }
        });
    }

    /**
     * Undoes the tooltip registration and the design listener made in the constructor.
     */
    public void deleted() {
        ToolTipManager.sharedInstance().unregisterComponent(this);
        design.removeDesignChangeListener(changeListener);
    }

    /**
     * Returns the sheet's name. toString uses the same value.
     */
    public String getSheetTitle() {
        return sheet.getSheetName();
    }

    /**
     * Renames and fires a generic change event only when the name really differs, so setting the
     * same name does not mark the design changed. A null name throws at equals.
     */
    public void setSheetTitle(String name) {
        if (!name.equals(sheet.getSheetName())) {
            sheet.setSheetName(name);
            design.designChanged(new DesignChangeEvent());
        }
    }

    public DesignSheet getDesignSheet() {
        return sheet;
    }

    public Design getDesign() {
        return design;
    }

    /**
     * Walks the whole design's component, link and comment lists and keeps only those whose sheet
     * is this one. The add methods do no duplicate check, so calling this again on a filled panel
     * would list elements twice.
     */
    public void loadDesign() {
        for(DesignComponent comp : design.getComponentList()) {
            if(comp.getSheet() == sheet) {
                addSheetComponent((DesignComponentGUI)comp.getGUI());
            }
        }
        for(DesignComponentLink link : design.getLinkList()) {
            if(link.getSheet() == sheet) {
                addSheetLink((DesignComponentLinkGUI)link.getGUI());
            }
        }
        for(DesignComment comment : design.getCommentList()) {
            if(comment.getSheet() == sheet) {
                addSheetComment((DesignCommentGUI)comment.getGUI());
            }
        }
        // The lists are now complete, so pack can measure every element's bounds to set the
        // preferred size.
        revalidate();
        pack();
    }

    /**
     * The status label is optional. The status helpers do nothing while it is null.
     */
    public void setStatusLabel(JLabel label) {
        statusBar = label;
    }

    private void setStatusMessage(String msg) {
        if(statusBar != null) {
            statusBar.setText(msg);
        }
    }

    private void clearStatusMessage() {
        if(statusBar != null) {
            statusBar.setText("");
        }
    }


    /**
     * Sets the preferred size to one and a half times the area that covers every element plus a 20
     * px margin, with 400x300 as the floor. Example: one component at x=500, width 100, y=50,
     * height 80 measures 620x300 and gives 930x450.
     */
    private void pack() {
        SimpleLayoutManager loMgr = new SimpleLayoutManager();
        Dimension minSize          = loMgr.preferredLayoutSize(this);
        minSize.width             = (int)Math.ceil(minSize.width  * 1.5);
        minSize.height            = (int)Math.ceil(minSize.height * 1.5);
        setPreferredSize(minSize);
        revalidate();
    }

    /**
     * Clears the selected flag on every component and comment in the whole design, not only this
     * sheet, then drops both selection lists. unselectAllSelected touches only what is in the
     * lists.
     */
    public void unselectAll() {
        for(DesignComponent comp : design.getComponentList()) {
            comp.getGUI().setSelected(false);
        }
        selectedComponents = null;
        for( DesignComment comment : design.getCommentList()) {
            comment.getGUI().setSelected(false);
        }
        selectedComments = null;
    }
    public void unselectAllSelected() {
        if(selectedComponents != null) {
            for(DesignComponent comp : selectedComponents) {
                comp.getGUI().setSelected(false);
            }
            selectedComponents = null;

        }
        if(selectedComments != null) {
            for(DesignComment comment : selectedComments) {
                comment.getGUI().setSelected(false);
            }
            selectedComments = null;
        }
    }
    /**
     * Selects the element and scrolls so that its top-left corner sits in the middle of the view.
     * Example: an element at (800,600) in a 400x300 view asks for the rectangle (600,450,400,300).
     * The find animation then draws around the single selected element.
     */
    public void selectFindResult(DesignElement comp, int animationType) {
        select(comp);
        // Animate the selected Component
        Rectangle scrollRect         = getVisibleRect();
        Rectangle selectedCompRect   = comp.getGUI().getBounds();
        // Subtracting half the view size from the element's corner centres the corner, not the
        // whole element.
        int x                        = (int)(selectedCompRect.x - scrollRect.width/2.0);
        int y                        = (int)(selectedCompRect.y - scrollRect.height/2.0);
        scrollRectToVisible(new Rectangle(x, y, scrollRect.width, scrollRect.height));
        repaint();
        setupFindAnimation(animationType);

    }
    /**
     * Replaces the whole selection with one element. An element that is neither a component nor a
     * comment, such as a link, leaves the selection empty.
     */
    private void select(DesignElement comp) {
        unselectAllSelected();
        if(comp != null) {
            if(comp instanceof DesignComponent) {
                selectedComponents = new ArrayList<DesignComponent>();
                selectedComponents.add((DesignComponent)comp);
                comp.getGUI().setSelected(true);
            }
            else if(comp instanceof DesignComment) {
                selectedComments = new ArrayList<DesignComment>();
                selectedComments.add((DesignComment)comp);
                comp.getGUI().setSelected(true);
            }
        }
    }

    /**
     * Leaves the list in place even when it becomes empty. An empty, non-null list still counts as
     * a selection in keyPressed, which then sends arrows to moveComponents, and moveComponents
     * returns early.
     */
    private void removeFromSelection(DesignComponent comp) {
        if( selectedComponents == null ||
            comp == null) {
            return;
        }
        comp.getGUI().setSelected(false);
        selectedComponents.remove(comp);
    }

    private void removeFromSelection(DesignComment comment) {
        if( selectedComments == null ||
            comment == null) {
            return;
        }
        comment.getGUI().setSelected(false);
        selectedComments.remove(comment);
    }

    /**
     * Always sets the GUI selected flag. The contains check keeps the list free of duplicates when
     * an element is added twice, for example by Ctrl+drag-select over an already selected element.
     */
    private void addToSelection(DesignComponent comp) {
        if(comp == null) {
            return ;
        }
        if(selectedComponents == null) {
            selectedComponents = new ArrayList<DesignComponent>();
        }
        comp.getGUI().setSelected(true);
        if(!selectedComponents.contains(comp)) {
            selectedComponents.add(comp);
        }
    }

    private void addToSelection(DesignComment comment) {
        if(comment == null) {
            return ;
        }
        if(selectedComments == null) {
            selectedComments = new ArrayList<DesignComment>();
        }
        comment.getGUI().setSelected(true);
        if(!selectedComments.contains(comment)) {
            selectedComments.add(comment);
        }
    }

    /**
     * Routes to the typed overload. Links and other element types are ignored, so they never enter
     * the selection.
     */
    private void addToSelection(DesignElement el) {
        if(el == null) {
            return;
        }
        if(el instanceof DesignComponent) {
            addToSelection((DesignComponent)el);
        }
        else if(el instanceof DesignComment) {
            addToSelection((DesignComment)el);
        }
    }

    /**
     * Collects only links whose two ends are both selected. A copy therefore carries the links
     * inside the selection and never a link pointing at a component that was not copied.
     */
    private ArrayList<DesignComponentLink> getSelectedComponentLinks() {
        ArrayList<DesignComponentLink> links = new ArrayList<DesignComponentLink>();
        if(selectedComponents != null) {
            for(DesignComponentLink con : design.getLinkList()) {
                if(    selectedComponents.contains(con.getFromComponent()) &&
                       selectedComponents.contains(con.getToComponent())) {
                    links.add(con);
                }
            }
        }
        return links;
    }
    /**
     * Returns a new list that callers may change freely. It is empty, never null, when nothing is
     * selected.
     */
    public ArrayList<DesignComponent> getSelectedComponents() {
        ArrayList<DesignComponent> comps = new ArrayList<DesignComponent>();
        if( selectedComponents != null) {
            comps.addAll(selectedComponents);
        }
        return comps;
    }

    public ArrayList<DesignComment> getSelectedComments() {
        ArrayList<DesignComment> comments = new ArrayList<DesignComment>();
        if( selectedComments != null) {
            comments.addAll(selectedComments);
        }
        return comments;
    }


   /**
    * Empty implementation of the ClipboardOwner interface.
    */
    @Override
	public void    lostOwnership( Clipboard aClipboard, Transferable    aContents) {}

    /**
     * Packs the selected components, their internal links and the selected comments into a
     * standalone Design and saves it to bytes. The bytes go on the system clipboard with this
     * panel as owner, and editPaste reads them back in the byte array flavor. Throws when nothing
     * is selected.
     */
    public void editCopy()  throws Exception{
        if(design == null) {
            return;
        }
        ArrayList<DesignComponent>       components = getSelectedComponents();
        ArrayList<DesignComment>         comments   = getSelectedComments();
        ArrayList<DesignComponentLink>   links      = getSelectedComponentLinks();
        if(components.isEmpty() && comments.isEmpty()) {
            throw new Exception("No components or comments selected.");
        }
        Design selection = new Design(components, links, comments);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // The design is serialized here, so the clipboard holds a snapshot that later edits on the
        // sheet do not affect.
        selection.saveDesign(outStream, false);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        byte data[] = outStream.toByteArray();
        clipboard.setContents(new SerializedObjectTransferable(data), this);
    }
    /**
     * Adds every component and comment of this sheet to the current selection without clearing it
     * first. addToSelection keeps the lists free of duplicates.
     */
    public void editSelectAll() {
        // Select all components
        DesignComponent[] comps = design.getComponents(sheet);
        DesignComment[]   comments   = design.getComments(sheet);
        for(DesignComponent comp : comps) {
            addToSelection(comp);
        }
        for(DesignComment comment : comments) {
            addToSelection(comment);
        }
        repaint();
    }

    /**
     * Cut is copy followed by delete. If copy throws because nothing is selected, the delete is
     * never reached.
     */
    public void editCut()  throws Exception{
        if(design == null) {
            return;
        }
        editCopy();
        editDelete();
    }

    /**
     * Deletes the current selection. Either list may be null, and deleteDesignElements skips a
     * null list.
     */
    public void editDelete() {
        if(design == null) {
            return;
        }
        deleteDesignElements(selectedComponents, selectedComments);
    }

    /**
     * Holds the design loaded by editPaste until the next click in PASTE_CLIPBOARD mode places it.
     */
    private Design   clipboardDesign = null;
    /**
     * Does not paste at once. It loads the clipboard bytes into clipboardDesign, then arms
     * PASTE_CLIPBOARD with a crosshair cursor, and the next left release or click places the
     * content there. Throws when the clipboard has no byte array content or the bytes fail to load
     * as a design.
     */
    public void editPaste() throws Exception{
        clipboardDesign = null;
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        DataFlavor flavor = new DataFlavor(byte[].class, "Byte Array");
        // The flavor must match the byte array flavor that editCopy puts on the clipboard, or
        // content from another source is rejected.
        if ((contents != null) && contents.isDataFlavorSupported(flavor)) {
            byte  data[];
            data = (byte[])contents.getTransferData(flavor);
            try {
                clipboardDesign = Design.loadDesign(new ByteArrayInputStream(data), Design.FORMAT_VERSION);
            }
            catch (Exception ex) {
                throw new Exception("Invalid clipboard content to paste.");
            }
            setStatusMessage("Click on the design area to place the content.");
            designAction = new DesignAction(DesignAction.PASTE_CLIPBOARD, null, null, null, null);
            setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
            repaint();
        }
        else {
            throw new Exception("No clipboard content to paste.");
        }
    }
    /**
     * Places the loaded clipboard design with its layout origin at the click point. Each pasted
     * element's stored position is taken as an offset from that point, and negative results are
     * clamped to zero. All pasted elements go into one add edit.
     */
    private void pasteFromClipboard(Point pastePoint) {
        if(design == null) {
            return;
        }
        // compactLayout runs before the offsets are read, so the positions used below are the
        // compacted ones.
        clipboardDesign.compactLayout();
        DesignComponent[]       components = clipboardDesign.getComponents();
        DesignComponentLink[]   links      = clipboardDesign.getLinks();
        DesignComment[]         comments   = clipboardDesign.getComments();
        unselectAllSelected();
        // maxY is the largest top-left y among the pasted elements and sets how tall the optional
        // gap is. Element heights are not counted, and 50 px of slack is added below.
        int maxY = 0;
        for(DesignComponent c : components) {
            if(maxY<c.getGuiLocation().y) {
                maxY = c.getGuiLocation().y;
            }
        }
        for(DesignComment c : comments) {
            if(maxY<c.getGuiLocation().y) {
                maxY = c.getGuiLocation().y;
            }
        }
        if(    JOptionPane.showConfirmDialog ( null,
                                        "Insert space for the pasted content?",
                                        "Insert Space?",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE) ==
                                    JOptionPane.YES_OPTION) {
            // Example: pasted positions reach y=120 and the click is at y=300. The gap is
            // 300..470, and every element of this sheet with y above 300 moves down 170.
            // insertSpacesBetween records its own move edit, so this paste leaves two undo steps.
            insertSpacesBetween(pastePoint.y, pastePoint.y + maxY + 50);
        }
        AddComponentsUndoableEdit undoableEdit = new AddComponentsUndoableEdit(design, this);
        // prepareDesignForPaste runs before the elements are added, with both designs and the
        // target sheet available to it.
        design.prepareDesignForPaste(clipboardDesign, sheet);
        // Each component is taken out of the clipboard design before it joins this design.
        for(DesignComponent component : components) {
            clipboardDesign.removeComponent(component);
        }
        design.addElements(components, links, comments);
        for(DesignComponent dsgComp : components) {
            dsgComp.setSheet(sheet);
            // Example: a stored offset of (30,-10) pasted at (200,5) lands at (230,0) after the y
            // clamp.
            Point newLocation = dsgComp.getGuiLocation();
            newLocation.x += pastePoint.x ;
            newLocation.y += pastePoint.y ;
            if(newLocation.x < 0) {
                newLocation.x = 0;
            }
            if(newLocation.y < 0) {
                newLocation.y = 0;
            }
            dsgComp.setGuiLocation(newLocation);
            addSheetComponent((DesignComponentGUI)dsgComp.getGUI());
            undoableEdit.addAddedComponent(dsgComp);

            // Detaches the clipboard design from the component bean's name property, so name
            // changes are no longer reported to the discarded clipboard design.
            dsgComp.getGAppBean().removePropertyChangeListener("name", clipboardDesign);
        }
        for(DesignComponentLink link : links) {
            link.setSheet(sheet);
            addSheetLink((DesignComponentLinkGUI)link.getGUI());
            undoableEdit.addAddedLink(link);
        }
        for(DesignComment commentComp : comments) {
            commentComp.setSheet(sheet);
            Point newLocation = commentComp.getGuiLocation();
            newLocation.x += pastePoint.x ;
            newLocation.y += pastePoint.y ;
            if(newLocation.x < 0) {
                newLocation.x = 0;
            }
            if(newLocation.y < 0) {
                newLocation.y = 0;
            }
            commentComp.setGuiLocation(newLocation);
            addSheetComment((DesignCommentGUI)commentComp.getGUI());
            undoableEdit.addAddedComment(commentComp);
        }
        // A single edit covers all the components, links and comments added above, so one undo
        // removes the whole paste.
        undoManager.addEdit(undoableEdit);
        pack();
        revalidate();
        getParent().validate();
        repaint();
    }
    /**
     * Arms INSERT_SPACE. mousePressed records the band start, mouseDragged draws the band, and
     * mouseReleased inserts the space.
     */
    public void editInsertSpace() {
        setStatusMessage("Click and Drag to insert the required amount of space");
        designAction = new DesignAction(DesignAction.INSERT_SPACE, null, null, null, null);
        setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        repaint();
    }
    /**
     * Arms DELETE_SPACE, which runs the same press, drag and release cycle as insert space but
     * removes the band height.
     */
    public void editDeleteSpace() {
        setStatusMessage("Click and Drag to delete the required amount of space");
        designAction = new DesignAction(DesignAction.DELETE_SPACE, null, null, null, null);
        setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        repaint();
    }
    /**
     * Moves every element of this sheet whose top-left y is strictly greater than minY down by the
     * band height, records one move edit, and grows the preferred height by the same amount.
     * Example: a band of 200..260 moves an element at y=250 to 310 and leaves one at y=200 in
     * place. Returns the moved elements for the caller's MOVED event.
     */
    private ArrayList<DesignElement> insertSpacesBetween(int minY, int maxY) {
        ArrayList<DesignElement> affectedComps = new ArrayList<DesignElement>();
        if(design == null) {
            return affectedComps;
        }
        int deltaY = maxY - minY;
        // The edit can be created before any element moves because it stores a fixed (0, deltaY)
        // offset, and elements are added to it as they move.
        MoveComponentsUndoableEdit moveEdit  = new MoveComponentsUndoableEdit(this, new Point(0, deltaY));
        for(DesignComponent dsgc : design.getComponentList()) {
            if(dsgc.getSheet() != sheet) {
                continue;
            }
            Point location = dsgc.getGuiLocation();
            // if we only need to move the comp below action.y
            if(location.y > minY) {
                location.y += deltaY;
                dsgc.setGuiLocation(location);
                affectedComps.add(dsgc);
                moveEdit.addMovedElement(dsgc);
            }
        }
        for(DesignComment comment : design.getCommentList()) {
            if(comment.getSheet() != sheet) {
                continue;
            }
            Point location = comment.getGuiLocation();
            // if we only need to move the comp below action.y
            if(location.y > minY) {
                location.y += deltaY;
                comment.setGuiLocation(location);
                affectedComps.add(comment);
                moveEdit.addMovedElement(comment);
            }
        } // for each comment
        undoManager.addEdit(moveEdit);

        // Grows the panel by the band height so the pushed-down content stays reachable by
        // scrolling.
        Dimension currSize = getPreferredSize();
        currSize.height +=  maxY - minY ;
        setPreferredSize(currSize);
        revalidate();
        repaint();
        return affectedComps;
    }
    /**
     * Every element below minY moves up by the band height, including those inside the band. One
     * move edit is recorded, as in insertSpacesBetween.
     */
    private ArrayList<DesignElement> deleteSpacesBetween(int minY, int maxY) {
        ArrayList<DesignElement> movedElements = new ArrayList<DesignElement>();
        if(design == null) {
            return movedElements;
        }
        // Example: a band of 300..340 moves an element at y=500 to 460 and an element at y=320 to
        // 280.
        int deltaY = maxY - minY;
        for(DesignComponent dsgc : design.getComponentList()) {
            if(dsgc.getSheet() != sheet) {
                continue;
            }
            Point location = dsgc.getGuiLocation();
            // if we only need to move the comp below action.y
            if(location.y > minY) {
                location.y -= deltaY;
                dsgc.setGuiLocation(location);
                movedElements.add(dsgc);
            }
        }
        for(DesignComment comment : design.getCommentList()) {
            if(comment.getSheet() != sheet) {
                continue;
            }
            Point location = comment.getGuiLocation();
            // if we only need to move the comp below action.y
            if(location.y > minY) {
                location.y -= deltaY;
                comment.setGuiLocation(location);
                movedElements.add(comment);
            }
        } // for each comment
        // The edit's offset is negative, matching the upward move, and it is built only after all
        // moves are done.
        MoveComponentsUndoableEdit moveEdit = new MoveComponentsUndoableEdit(this, new Point(0, -deltaY));
        movedElements.forEach(moveEdit::addMovedElement);
        undoManager.addEdit(moveEdit);
        revalidate();
        repaint();
        return movedElements;
    }
    /**
     * Arms INSTALL_CHILD with the bean name. The component is created at the next left release or
     * click, by mouseReleased forwarding to mouseClicked.
     */
    public void addComponent(String beanName) {
        designAction = new DesignAction(DesignAction.INSTALL_CHILD, null, null, beanName, null);
       	setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }

    /**
     * Arms ADD_COMMENT. The next left click asks for the text and places the comment at the click
     * point.
     */
    public void addComment() {
        designAction = new DesignAction(DesignAction.ADD_COMMENT, null, null, null, null);
       	setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }

    /**
     * Returns the first element whose bounds contain the point, checking components first, then
     * links, then comments, so a component wins over an overlapping link or comment. Links are hit
     * by their bounding rectangle. Returns null when nothing is hit.
     */
    private DesignElementGUI getDesignComponentAt(Point at) {
    	for(DesignElementGUI e : sheetComponents) {
    		if(e.getBounds().contains(at) ) {
                return e;
            }
        }
    	for(DesignElementGUI e : sheetLinks) {
    		if(e.getBounds().contains(at) ) {
                return e;
            }
        }
    	for(DesignElementGUI e : sheetComments) {
    		if(e.getBounds().contains(at) ) {
                return e;
            }
        }
        return null;
    }

    /**
     * Adds the component to the list with no duplicate check. Its update listener repaints only
     * the changed rectangle, and only when that rectangle overlaps the visible area.
     */
    public void addSheetComponent(DesignComponentGUI e) {
        sheetComponents.add(e);
        e.setGUIUpdateListener(updateRect -> {
            Rectangle visibleRect = getVisibleRect();
            if(visibleRect.intersects(updateRect)) {
                repaint(updateRect);
            }
        });
    }
    /**
     * Appends a link wrapper so it is painted and hit-tested. There is no duplicate check.
     */
    public void addSheetLink(DesignComponentLinkGUI e) {
        sheetLinks.add(e);
    }

    /**
     * Appends a comment wrapper so it is painted, hit-tested and counted by pack. There is no
     * duplicate check.
     */
    public void addSheetComment(DesignCommentGUI e) {
        sheetComments.add(e);
    }

    /**
     * Detaches the update listener set in addSheetComponent and drops the component from the
     * selection before the component is dropped.
     */
    public void removeSheetComponent(DesignComponentGUI e) {
    	// Cleared first so the removed component can no longer repaint this panel.
    	e.setGUIUpdateListener(null);
    	removeFromSelection((DesignComponent)e.getDesignElement());
    	sheetComponents.remove(e);
    }
    /**
     * Links never enter the selection, so removal only touches the list.
     */
    public void removeSheetLink(DesignComponentLinkGUI e) {
    	sheetLinks.remove(e);
    }

    /**
     * The comment leaves the selection before it leaves the list, matching removeSheetComponent.
     */
    public void removeSheetComment(DesignCommentGUI e) {
    	removeFromSelection((DesignComment)e.getDesignElement());
    	sheetComments.remove(e);
    }
/**
 * Right-button clicks are ignored. With no action armed, a click updates the selection or, on a
 * double click, opens an editor. With an action armed, a left click commits INSTALL_CHILD,
 * ADD_COMMENT or PASTE_CLIPBOARD, and every armed action is cleared at the end. When Swing follows
 * a release with a click, mouseReleased may already have committed and cleared the action, so that
 * click takes the selection path instead.
 */
@Override
    public void mouseClicked(MouseEvent evt) {
        if(design == null) {
            return;
        }
        if( (evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 ) {
            return;
        }
        // Taking focus lets keyPressed receive the arrow keys that move the selection.
        grabFocus();
        clearStatusMessage();
        if (designAction == null) {
            DesignElementGUI selElement = getDesignComponentAt(evt.getPoint());
            // A click on empty space without Ctrl clears the selection. With Ctrl held the
            // selection is kept, and neither branch below runs.
            if( selElement ==null &&
                !evt.isControlDown()
              ) {
                unselectAllSelected();
            }
            else if(    selElement instanceof DesignElementGUI &&
                        (evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0
                   ){
                DesignElementGUI guiElement = selElement;
                // A double click opens the property editor for a component. For a comment it opens
                // the text dialog and fires a change event only when changeComment reports a
                // change.
                if(evt.getClickCount() > 1) {
                    // if user double clicks bring up edit dialog
                    if(guiElement.getDesignElement() instanceof DesignComponent) {
                        DesignComponent comp = (DesignComponent)guiElement.getDesignElement();
                        select(comp);
                        editDesignComponent(comp);
                        repaint();
                    }
                    else if(guiElement.getDesignElement() instanceof DesignComment) {
                        DesignComment comment = (DesignComment)guiElement.getDesignElement();
                        if (comment.changeComment(this)) {
                            design.designChanged(new DesignChangeEvent());
                        }
                        revalidate();
                        getParent().validate();
                        repaint();
                    }
                }
                else {
                    if(guiElement.getDesignElement() instanceof DesignComponent) {
                        DesignComponent child = (DesignComponent)guiElement.getDesignElement();
                        // Ctrl toggles the element in or out of the selection. A plain click
                        // selects only that element, or clears everything if it was already
                        // selected. Example: with A and B selected, a plain click on A clears
                        // both.
                        if(evt.isControlDown()){
                            if(!guiElement.isSelected()) {
                                addToSelection(child);
                            }
                            else {
                                removeFromSelection(child);
                            }
                        }
                        else{
                            if(!child.getGUI().isSelected()){
                                select(child);
                            }
                            else {
                                unselectAllSelected();
                            }
                        }
                    }
                    else if(guiElement.getDesignElement() instanceof DesignComment) {
                        DesignComment child = (DesignComment)guiElement.getDesignElement();
                        if(evt.isControlDown()){
                            if(!guiElement.isSelected()) {
                                addToSelection(child);
                            }
                            else {
                                removeFromSelection(child);
                            }
                        }
                        else{
                            if(!child.getGUI().isSelected()){
                                select(child);
                            }
                            else {
                                unselectAllSelected();
                            }
                        }
                    }
                }
            }
            return;
        }
        // Armed actions are committed only by the left button. A right click still falls through
        // and clears the action.
        if ( (evt.getModifiers()  & MouseEvent.BUTTON1_MASK ) != 0 ) {
            if ( designAction.getActionType() == DesignAction.INSTALL_CHILD) {
                // The new component gets a name the design reports as unique for that bean name,
                // and it runs on the design's default thread.
                try {
                       // Get the beanName
                        DesignComponent dc = new DesignComponent( designAction.getInstallBeanName(),
                                                                    design.generateUniqueBeanName(designAction.getInstallBeanName()),
                                                                    design.getDefaultThreadName());
                        dc.setSheet(sheet);
                        // The click point becomes the component's top-left corner.
                        dc.setGuiLocation(evt.getPoint());
                        // The wrapper joins the sheet list before the component joins the design,
                        // so the ADDED event below already finds it on the sheet.
                        addSheetComponent((DesignComponentGUI)dc.getGUI());
                        revalidate();
                        design.addComponent(dc);
                        AddComponentsUndoableEdit undoableEdit = new AddComponentsUndoableEdit(design, this);
                        undoableEdit.addAddedComponent(dc);
                        undoManager.addEdit(undoableEdit);
                        getParent().validate();
                        ArrayList<DesignElement> elementsAdded = new ArrayList<DesignElement>();
                        elementsAdded.add(dc);
                        DesignChangeEvent dsgEvt = new DesignChangeEvent(elementsAdded, DesignChangeEvent.ADDED);
                        design.designChanged(dsgEvt);
                        repaint();
                }
                catch(Exception ex) {
                   // On failure the error is printed and shown in a dialog. designAction is still
                   // cleared below, so the user must choose the bean again.
                   ex.printStackTrace(System.err);
                   JOptionPane.showMessageDialog(this,  ex.toString(), "Error adding component " + designAction.getInstallBeanName(), JOptionPane.ERROR_MESSAGE);
                }
            } // if install bean
            else if ( designAction.getActionType() == DesignAction.ADD_COMMENT) {
                // A null answer from the dialog falls back to getPreviousComment, which also
                // returns null unless Alt, Ctrl and Shift are all held. A null comment adds
                // nothing.
                String comment = DesignComment.getCommentStringFromUser(this);
                if(comment == null) {
                    comment = getPreviousComment(evt);
                }
                if(comment != null) {
                    DesignComment cc = new DesignComment(comment);
                    cc.setSheet(sheet);
                    addSheetComment((DesignCommentGUI)cc.getGUI());
                    cc.setGuiLocation(evt.getPoint());
                    // validate lays the new comment out before the design and undo manager learn
                    // of it.
                    validate();
                    design.addComment(cc);
                    AddComponentsUndoableEdit undoableEdit = new AddComponentsUndoableEdit(design, this);
                    undoableEdit.addAddedComment(cc);
                    undoManager.addEdit(undoableEdit);
                    getParent().validate();
                    ArrayList<DesignElement> elementsAdded = new ArrayList<DesignElement>();
                    elementsAdded.add(cc);
                    DesignChangeEvent dsgEvt = new DesignChangeEvent(elementsAdded, DesignChangeEvent.ADDED);
                    design.designChanged(dsgEvt);
                    repaint();
                }
            } // if add comment
            else if ( designAction.getActionType() == DesignAction.PASTE_CLIPBOARD) {
                // pasteFromClipboard asks about inserting space and then adds every element.
                // Failures are printed and shown, and the mode ends either way.
                try {
                        pasteFromClipboard(evt.getPoint());
                        revalidate();
                        getParent().validate();
                        pack();
                        repaint();
                }
                catch(Exception ex) {
                   ex.printStackTrace(System.err);
                   JOptionPane.showMessageDialog(this, ex.toString(), "Error adding component " + designAction.getInstallBeanName(), JOptionPane.ERROR_MESSAGE);
                }
            }

        } // if left click
        // Every path that reaches here ends the mode and restores the default cursor, whether it
        // succeeded or failed.
        designAction = null;
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
	public void mouseEntered(MouseEvent evt) {
    }
    @Override
	public void mouseExited(MouseEvent evt) {
    }

    /**
     * Starts a gesture on a mouse press. On empty space, or on a link while a space mode is armed,
     * an idle panel begins rubber-band selection, and insert or delete space records the band
     * start. On an element, unless a component is being installed, a right press opens a popup and
     * a left press asks the element's GUI which gesture to begin.
     */
    @Override
	public void mousePressed(MouseEvent evt) {
        if(design == null) {
            return;
        }
        // The press point is kept in the new action as its start point, and the drag and release
        // offsets are measured from it.
        DesignElementGUI selElement = getDesignComponentAt(evt.getPoint());

        // An insert or delete space band may also begin on a link line.
        if(selElement == null || (selElement.getDesignElement() instanceof DesignComponentLink && designAction != null &&
                (designAction.getActionType() == DesignAction.INSERT_SPACE ||
                 designAction.getActionType() == DesignAction.DELETE_SPACE))){
            // DESIGN_MENU_ACTION remains after a popup is dismissed without a choice, so a press
            // on empty space replaces it with a fresh multi-select. While INSTALL_CHILD or
            // PASTE_CLIPBOARD is armed, neither branch runs and the release commits that action.
            if(     designAction == null ||
                    designAction.getActionType() == DesignAction.DESIGN_MENU_ACTION) {
                designAction = new DesignAction(DesignAction.MULTI_SELECT, null, null, null, evt.getPoint());
            }
            else if(designAction.getActionType() == DesignAction.INSERT_SPACE ||
                    designAction.getActionType() == DesignAction.DELETE_SPACE) {
                // Only the start point changes, and the armed INSERT_SPACE or DELETE_SPACE stays
                // in place for the release.
                designAction.setStartPoint(evt.getPoint());
            }
        }
        else if(selElement instanceof DesignElementGUI) {
            // While a component is being installed, a press on an element does nothing, so the
            // release installs the new component over it.
            if ((designAction == null ||
                designAction.getActionType() != DesignAction.INSTALL_CHILD)
                ) {
                DesignElementGUI guiElement = selElement;
                if(guiElement.getDesignElement() instanceof DesignComponent) {
                    DesignComponent child = (DesignComponent)guiElement.getDesignElement();
                    // A right press opens Properties and Delete items whose handler is
                    // actionPerformed. The action records which component was pressed.
                    if( (evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 ) {
                        JPopupMenu pm = new JPopupMenu();
                        pm.add("Properties" ).addActionListener(this);
                        pm.add("Delete").addActionListener(this);
                        pm.show(this, evt.getPoint().x, evt.getPoint().y);
                        designAction     = new DesignAction(DesignAction.DESIGN_MENU_ACTION, child, null, null, null);
                    }
                    else if( (evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0 ) {
                        // The component GUI turns the press into a drag, link or other action from
                        // the press point. A null result leaves the panel idle and drops any
                        // earlier action.
                        designAction = ((DesignComponentGUI)child.getGUI()).getDesignAction(evt);
                        if(designAction == null) {
                            return;
                        }
                        // An output port holds at most one link. Starting a link from a port that
                        // is already connected removes the old link first, so dragging from a
                        // connected port rewires it. The removal is recorded for undo and announced
                        // as REMOVED, which the constructor's listener handles.
                        if(designAction.getActionType() == DesignAction.LINK_CHILD ) {
                            for(DesignComponentLink link : design.getLinks() ) {
                                // Ports are compared by identity, so only the link leaving exactly
                                // this output port is removed.
                                if(link.outPort == designAction.getSelectedPort()) {
                                    removeSheetLink((DesignComponentLinkGUI)link.getGUI());
                                    design.removeLink(link);
                                    DeleteComponentsUndoableEdit unlinkEdit = new DeleteComponentsUndoableEdit(design, this);
                                    unlinkEdit.addDeletedLink(link);
                                    undoManager.addEdit(unlinkEdit);
                                    System.runFinalization();
                                    repaint();
                                    ArrayList<DesignElement> elementsRemoved = new ArrayList<DesignElement>();
                                    elementsRemoved.add(link);
                                    DesignChangeEvent dsgEvt = new DesignChangeEvent(elementsRemoved, DesignChangeEvent.REMOVED);
                                    design.designChanged(dsgEvt);
                                    repaint();
                                }
                            }
                        }
                    }// if left mouse click
                } // IF it is a Comp
                else if(guiElement.getDesignElement() instanceof DesignComment) {
                    DesignComment dsgComment = (DesignComment)guiElement.getDesignElement();
                    // A left press on a comment starts as CLICK_COMPONENT. mouseDragged turns it
                    // into DRAG_CHILD once the pointer moves.
                    if( (evt.getModifiers()  & MouseEvent.BUTTON1_MASK) != 0 ) {
                        designAction         = new DesignAction(DesignAction.CLICK_COMPONENT, dsgComment, evt.getPoint());
                    }
                    // This check runs even after the left-button branch, so a press with both
                    // buttons ends in the comment popup state.
                    if( (evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 ) {
                        JPopupMenu pm = new JPopupMenu();
                        pm.add("Change Comment" ).addActionListener(this);
                        pm.add("Delete Comment" ).addActionListener(this);
                        pm.show(this, evt.getPoint().x, evt.getPoint().y);
                        designAction     = new DesignAction(DesignAction.COMMENT_MENU_ACTION, dsgComment, null);
                    }
                } // IF it is a Comment

                // if we are dragging and if the comp which was pressed was in the current
                // selection, then we should move all the selected comps.
                if(     designAction != null &&
                        (   designAction.getActionType() == DesignAction.DRAG_CHILD ||
                            designAction.getActionType() == DesignAction.CLICK_COMPONENT
                        )
                ) {
                    // These lists start with only the pressed element. They grow below to cover
                    // the rest of the selection.
                    ArrayList<DesignComponent> dragCompList        = designAction.getSelectedComponents();
                    ArrayList<DesignComment>   dragCommentList    = designAction.getSelectedComments();
                    boolean moveAllSelectedComponents        = false;
                    // The group grows only when exactly one element was pressed and it is already
                    // selected. Pressing an unselected element drags that element alone.
                    if(dragCompList.size() + dragCommentList.size() == 1) {
                        if(dragCompList.size() == 1) {
                            DesignComponent dragComp = dragCompList.get(0);
                            if( selectedComponents != null &&
                                (selectedComponents.contains(dragComp))) {
                                moveAllSelectedComponents        = true;
                            }
                        }
                        else if(dragCommentList.size() == 1) {
                            DesignComment dragComment = dragCommentList.get(0);
                            if( selectedComments != null &&
                                (selectedComments.contains(dragComment))) {
                                moveAllSelectedComponents        = true;
                            }
                        }
                    }
                    // Adds every other selected component and comment once each, so the whole
                    // selection moves together.
                    if(moveAllSelectedComponents) {
                       if(selectedComponents != null) {
                           for( DesignComponent comp : selectedComponents ) {
                               if(!dragCompList.contains(comp)) {
                                   dragCompList.add(comp);
                               }
                           }
                       }
                       if(selectedComments != null) {
                           for( DesignComment comment : selectedComments) {
                               if(!dragCommentList.contains(comment)) {
                                   dragCommentList.add(comment);
                               }
                           }
                       }
                    }
                } // end dragging
            } // ignore if adding a component
        }
    }

    /**
     * Finishes the armed gesture on release. Install and paste are forwarded to mouseClicked,
     * drags move the elements, link drags connect to a free input port, a rubber band selects the
     * elements it overlaps, and space bands insert or delete vertical space. Each path records its
     * own undo edit and change event.
     */
    @Override
	public void mouseReleased(MouseEvent evt) {
        if(design == null) {
            return;
        }

        // Focus is taken so arrow keys move the selection right after a drag or rubber-band
        // select.
        grabFocus();
        // Install and paste commit on release, which also works when the pointer moved a little
        // between press and release and Swing sends no click.
        if( designAction != null &&
            (   designAction.getActionType() == DesignAction.INSTALL_CHILD ||
                designAction.getActionType() == DesignAction.PASTE_CLIPBOARD
            )
        ) {
            // We have either being adding some component or pasting some
            // design clipboard content
            mouseClicked(evt);
            return;
        }

        DesignElementGUI guiElement = getDesignComponentAt(evt.getPoint());
        if( designAction != null &&
            designAction.getActionType() == DesignAction.DRAG_CHILD) {
            // The release point is clamped at zero on each axis before the offset is taken.
            // Example: start (100,100) and release (-30,160) give xDiff -100 and yDiff 60, so an
            // element at (40,50) ends at (0,110) after its own clamp.
            int xDiff = Math.max(evt.getPoint().x, 0) - designAction.getStartPoint().x;
            int yDiff = Math.max(evt.getPoint().y, 0) - designAction.getStartPoint().y;
            // A drag that ends where it began records no edit and fires no MOVED event.
            if( xDiff != 0 || yDiff != 0) {
                // The edit stores the raw offset, while each element's own clamp may reduce its
                // actual move.
                MoveComponentsUndoableEdit undoableEdit = new MoveComponentsUndoableEdit(this, new Point(xDiff, yDiff));
                ArrayList<DesignElement> elementsMoved = new ArrayList<DesignElement>();
                for(DesignComponent comp : designAction.getSelectedComponents()) {
                    int x = comp.getGuiLocation().x + xDiff;
                    int y = comp.getGuiLocation().y + yDiff;
                    if(x < 0) {
                        x = 0;
                    }
                    if(y < 0) {
                        y = 0;
                    }
                    comp.setGuiLocation(new Point(x,y));
                    elementsMoved.add(comp);
                    undoableEdit.addMovedElement(comp);
                }
                for( DesignComment comment : designAction.getSelectedComments()) {
                    int x = comment.getGuiLocation().x + xDiff;
                    int y = comment.getGuiLocation().y + yDiff;
                    if(x < 0) {
                        x = 0;
                    }
                    if(y < 0) {
                        y = 0;
                    }
                    comment.setGuiLocation(new Point(x,y));
                    undoableEdit.addMovedElement(comment);
                    elementsMoved.add(comment);
                }
                undoManager.addEdit(undoableEdit);
                DesignChangeEvent dsgEvt = new DesignChangeEvent(elementsMoved, DesignChangeEvent.MOVED);
                design.designChanged(dsgEvt);
                validate();
                getParent().validate();
            }
            // Now check if we should select the component at the release point
            // if we should select it, add it to the current selection
            DesignElementGUI finalGuiElement = getDesignComponentAt(evt.getPoint());
            // After a drag, the element under the release point joins the selection if it is not
            // selected yet. Without Ctrl it becomes the only selection, and with Ctrl it is added.
            if(finalGuiElement != null && !finalGuiElement.getDesignElement().getGUI().isSelected()) {
                if(!evt.isControlDown()) {
                    select(finalGuiElement.getDesignElement());
                }
                else {
                    addToSelection(finalGuiElement.getDesignElement());
                }
            }
            designAction = null;
            // The dragged elements may now reach past the old extent, so the preferred size is
            // measured again.
            pack();
            clearStatusMessage();
            repaint();
        } // end Drag component
        else if( designAction != null &&
                    designAction.getActionType() == DesignAction.CLICK_COMPONENT) {
            // A comment pressed and released without moving leaves only this state to clear.
            designAction = null;
            pack();
            repaint();
        }
        else if( designAction != null &&
                    designAction.getActionType() == DesignAction.LINK_CHILD) {
            // When the pointer is not over an element, the link is also tried 20 px right and
            // down, then 20 px right. This forgives drops that fall just short of the target.
            if(guiElement == null) {
                guiElement = getDesignComponentAt(new Point(evt.getPoint().x + 20, evt.getPoint().y + 20));
            }
            if(guiElement == null) {
                guiElement = getDesignComponentAt(new Point(evt.getPoint().x + 20, evt.getPoint().y));
            }
            // The link is cancelled when the release is outside the panel, over nothing, over a
            // non-component, or back on its source component. Cancelling erases the rubber band
            // state and any outline boxes.
            if( evt.getPoint().x >= this.getWidth() ||
                evt.getPoint().y >= this.getHeight() ||
                ( !(guiElement instanceof DesignElementGUI) ) ||
                !(guiElement.getDesignElement() instanceof DesignComponent) ||
                designAction.getSelectedComponents().get(0) == guiElement.getDesignElement()
              ) {
                lastBandPointList = null;
                currBandPointList = null;
                repaint();
                designAction = null;
                drawMovingBox(null);
                return;
            }
            DesignComponent dsgComp = (DesignComponent)guiElement.getDesignElement();
            TriggerInput inPort = ((DesignComponentGUI)dsgComp.getGUI()).getTriggerInputAt(evt.getPoint());
            // The target needs an input port at the release point that is not already connected.
            // An occupied port cancels the link the same way.
            if(inPort == null || inPort.getConnectedTo() != null) {
                lastBandPointList = null;
                currBandPointList = null;
                repaint();
                designAction = null;
                drawMovingBox(null);
                return;
            }

            try {
                    // The link runs from the first component and port chosen on press to the
                    // target's port. A failure while building or adding it is shown as a warning.
                    DesignComponentLink compConnection =
                                        new DesignComponentLink(
                                                    designAction.getSelectedComponents().get(0),
                                                    designAction.getSelectedPort(),
                                                    dsgComp,
                                                    inPort);
                    // The link gets its sheet and joins the sheet list before the design adds it,
                    // so the ADDED event finds it already drawn.
                    compConnection.setSheet(sheet);
                    addSheetLink((DesignComponentLinkGUI)compConnection.getGUI());
                    design.addLink(compConnection);
                    AddComponentsUndoableEdit undoableEdit = new AddComponentsUndoableEdit(design, this);
                    undoableEdit.addAddedLink(compConnection);
                    undoManager.addEdit(undoableEdit);
                    designAction = null;
                    ArrayList<DesignElement> elementsAdded = new ArrayList<DesignElement>();
                    elementsAdded.add(compConnection);
                    DesignChangeEvent dsgEvt = new DesignChangeEvent(elementsAdded, DesignChangeEvent.ADDED);
                    design.designChanged(dsgEvt);
                    repaint();
            }
            catch(Exception exp) {
                JOptionPane.showMessageDialog(this,  exp.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
                System.err.println(exp.getMessage());
            }
        }// end Link Child
        else if( designAction != null &&
                    designAction.getActionType() == DesignAction.MULTI_SELECT ) {
            // A press and release at the same point leaves the selection alone. mouseClicked
            // handles that as a click.
            if(!designAction.getStartPoint().equals(evt.getPoint())) {
                ArrayList<DesignComponent> selComponents = new ArrayList<DesignComponent>();
                // The band is normalized so that it works in any drag direction, and min and max
                // come from the press and release points.
                int minX = designAction.getStartPoint().x < evt.getPoint().x ?
                                    designAction.getStartPoint().x :
                                    evt.getPoint().x;
                int maxX = designAction.getStartPoint().x > evt.getPoint().x ?
                                    designAction.getStartPoint().x :
                                    evt.getPoint().x;
                int minY = designAction.getStartPoint().y < evt.getPoint().y ?
                                    designAction.getStartPoint().y :
                                    evt.getPoint().y;
                int maxY = designAction.getStartPoint().y > evt.getPoint().y ?
                                    designAction.getStartPoint().y :
                                    evt.getPoint().y;
                for(DesignComponent comp : design.getComponentList()) {
                    if(comp.getSheet() != sheet) {
                        continue;
                    }
                    Rectangle compBounds = comp.getGuiBounds();
                    // The overlap test uses strict inequalities, so an element that only touches
                    // the band edge is left out. Example: a band with x from 100 to 200 skips an
                    // element at x=200 with width 50.
                    if( compBounds.x + compBounds.width > minX &&
                        compBounds.x < maxX &&
                        compBounds.y + compBounds.height > minY &&
                        compBounds.y < maxY) {
                       selComponents.add(comp);
                    }
                }
                ArrayList<DesignComment> selComments = new ArrayList<DesignComment>();
                for(DesignComment comment : design.getCommentList()) {
                    if(comment.getSheet() != sheet) {
                        continue;
                    }
                    // Comments are tested by their GUI bounds, while components use getGuiBounds.
                    Rectangle compBounds = comment.getGUI().getBounds();
                    if( compBounds.x + compBounds.width > minX &&
                        compBounds.x < maxX &&
                        compBounds.y + compBounds.height > minY &&
                        compBounds.y < maxY) {
                       selComments.add(comment);
                    }
                }
                // Without Ctrl the band replaces the selection. With Ctrl it adds to it.
                if(!evt.isControlDown()) {
                    unselectAllSelected();
                }
                for(DesignComponent comp : selComponents) {
                    addToSelection(comp);
                }
                for(DesignComment comment : selComments) {
                    addToSelection(comment);
                }
            }
            // Erases the band outline last drawn in XOR mode by mouseDragged.
            drawMovingBox(null);
            designAction = null;
        }
        else if( designAction != null &&
                 designAction.getActionType() == DesignAction.INSERT_SPACE) {
            // Only the vertical extent matters, so the band is the y range between press and
            // release and its x is ignored.
            int minY = designAction.getStartPoint().y < evt.getPoint().y ?
                                designAction.getStartPoint().y :
                                evt.getPoint().y;
            int maxY = designAction.getStartPoint().y > evt.getPoint().y ?
                                designAction.getStartPoint().y :
                                evt.getPoint().y;
            // The moved elements returned here feed the MOVED event, while insertSpacesBetween has
            // already recorded the undo edit.
            ArrayList<DesignElement> movedElements = insertSpacesBetween( minY, maxY);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            clearStatusMessage();
            designAction = null;
            DesignChangeEvent dsgEvt = new DesignChangeEvent(movedElements, DesignChangeEvent.MOVED);
            design.designChanged(dsgEvt);
            repaint();
        }
        else if( designAction != null &&
                 designAction.getActionType() == DesignAction.DELETE_SPACE) {
            int minY = designAction.getStartPoint().y < evt.getPoint().y ?
                                designAction.getStartPoint().y :
                                evt.getPoint().y;
            int maxY = designAction.getStartPoint().y > evt.getPoint().y ?
                                designAction.getStartPoint().y :
                                evt.getPoint().y;
            // deleteSpacesBetween returns the moved elements and records its own undo edit, in the
            // same way as the insert case.
            ArrayList<DesignElement> movedElements = deleteSpacesBetween( minY, maxY);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            clearStatusMessage();
            designAction = null;
            DesignChangeEvent dsgEvt = new DesignChangeEvent(movedElements, DesignChangeEvent.MOVED);
            design.designChanged(dsgEvt);
            repaint();
        }
        // Every release ends any link rubber band, so the next drag starts without stale points.
        lastBandPointList = null;
        currBandPointList = null;
        repaint();
        System.runFinalization();
    }

    /**
     * Scrolls the panel itself by a fixed 45 px per notch, up for negative rotation and down for
     * positive. Consuming the event stops an enclosing scroll pane from scrolling it as well.
     */
    @Override
	public void mouseWheelMoved(MouseWheelEvent e) {
        e.consume();
        Rectangle viewRect = getVisibleRect();
        scrollRectToVisible(new Rectangle(viewRect.x,
                                          viewRect.y + OVERRIDE_SCROLL_AMT * e.getWheelRotation(),
                                          viewRect.width,
                                          viewRect.height));
    }

    /**
     * Right-button drags and idle drags are ignored. Near the view edges the view scrolls 10 px,
     * and near the panel's own right or bottom edge the preferred size grows 10 px so dragging can
     * extend the sheet. The armed gesture then draws its XOR feedback: outline boxes for moved
     * elements, a polyline for a link, or one band rectangle.
     */
    @Override
	public void mouseDragged(MouseEvent evt) {
        if(designAction == null) {
            return;
        }
        if( (evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 ) {
            return;
        }
        Rectangle viewRect = getVisibleRect();
        int  moveStep      = 10;
        int margin         = 20;
        boolean revalidateRequired = false;

        // Scrolls left only when the pointer is at or past the view's left edge and the view is
        // not already at x=0, and the new x is clamped at zero.
        if(evt.getPoint().x <= viewRect.x && viewRect.x != 0) {
            int x = viewRect.x - moveStep;
            if( x < 0 ) {
                x = 0;
            }
            scrollRectToVisible(new Rectangle(x, viewRect.y, viewRect.width, viewRect.height));
            revalidateRequired = true;
        }
        else if( evt.getPoint().x >= viewRect.x + viewRect.width - margin ) {
            // The panel widens only when the pointer is within 20 px of its own right edge, not
            // just the view's edge.
            if( evt.getPoint().x > getWidth() - margin) {
                setPreferredSize(new Dimension(getPreferredSize().width + moveStep, getPreferredSize().height));
            }
            scrollRectToVisible(new Rectangle(viewRect.x + moveStep, viewRect.y, viewRect.width, viewRect.height));
            revalidateRequired = true;
        }

        if(evt.getPoint().y <= viewRect.y && viewRect.y != 0) {
            int y = viewRect.y - moveStep;
            if( y < 0 ) {
                y = 0;
            }
            scrollRectToVisible(new Rectangle(viewRect.x, y, viewRect.width, viewRect.height - moveStep));
            revalidateRequired = true;
        }
        else if( evt.getPoint().y >= viewRect.y + viewRect.height - margin ) {
            if( evt.getPoint().y > getHeight() - margin) {
                setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + moveStep));
            }
            scrollRectToVisible(new Rectangle(viewRect.x, viewRect.y + moveStep, viewRect.width, viewRect.height));
            revalidateRequired = true;
        }

        // Feedback is drawn only when the pointer is at least 10 px from the top and left edges.
        if( evt.getPoint().x >= 10 && evt.getPoint().y >= 10) {
            if( designAction.getActionType() == DesignAction.CLICK_COMPONENT ||
                designAction.getActionType() == DesignAction.DRAG_CHILD) {
                // When a pressed comment first starts moving, any stored outlines are dropped
                // without being erased, and the action becomes a drag from here on.
                if(     designAction.getActionType() != DesignAction.DRAG_CHILD &&
                        previousDrawings != null)
                {
                    previousDrawings = null;
                }
                designAction.setActionType(DesignAction.DRAG_CHILD);
                // The keyboard hint stays hidden once arrow keys have moved something.
                if(!keyMovementUsed) {
                    setStatusMessage("Tip: Use keyboard to move selected components with better precision");
                }
                // After a scroll the screen content has shifted under the XOR outlines, so they
                // are erased and the panel revalidated instead of new outlines being drawn.
                if(revalidateRequired) {
                    drawMovingBox(null);
                    revalidate();
                }
                else {
                    // One outline is drawn per dragged element, at its position plus the pointer's
                    // offset from the press. It is clamped at zero the same way mouseReleased
                    // clamps, so the preview matches where the elements will land.
                    Rectangle[]  drawings = new Rectangle[designAction.getSelectedComponents().size() +
                                                          designAction.getSelectedComments().size()];
                    int idx=0;
                    for(DesignComponent comp : designAction.getSelectedComponents()) {
                        Rectangle compRect = comp.getGuiBounds();
                        // Example: an element at (40,50), a press at (100,100) and the pointer at
                        // (130,90) give an outline at (70,40).
                        compRect.x         = comp.getGuiLocation().x + evt.getPoint().x - designAction.getStartPoint().x;
                        compRect.y         = comp.getGuiLocation().y + evt.getPoint().y - designAction.getStartPoint().y;
                        if(compRect.x < 0) {
                            compRect.x = 0;
                        }
                        if(compRect.y < 0) {
                            compRect.y = 0;
                        }
                        drawings[idx++] = compRect;
                    }
                    for(DesignComment comment : designAction.getSelectedComments()) {
                        Rectangle compRect = new Rectangle(comment.getGUI().getBounds());
                        compRect.x         = comment.getGuiLocation().x + evt.getPoint().x - designAction.getStartPoint().x;
                        compRect.y         = comment.getGuiLocation().y + evt.getPoint().y - designAction.getStartPoint().y;
                        if(compRect.x < 0) {
                            compRect.x = 0;
                        }
                        if(compRect.y < 0) {
                            compRect.y = 0;
                        }
                        drawings[idx++] = compRect;
                    }
                    drawMovingBox(drawings);
                }
            } // drag Component
            else if( designAction.getActionType() == DesignAction.LINK_CHILD ) {
                // Drawing the previous polyline again in XOR mode erases it before the new one is
                // drawn.
                if(lastBandPointList != null) {
                    currBandPointList = lastBandPointList;
                    drawRubberBand();
                }
                // The new polyline runs from the source output port to the pointer, with segments
                // built by the link GUI's own routing.
                currBandPointList = DesignComponentLinkGUI.getLineSegments(designAction.getSelectedPort().getPortLocation(),
                                                                        evt.getPoint()
                                                                        );
                if(revalidateRequired) {
                    lastBandPointList = null;
                    revalidate();
                }
                else {
                    drawRubberBand();
                    // A copy is kept so the next drag event can erase exactly what was drawn.
                    lastBandPointList = (ArrayList<Point>)currBandPointList.clone();
                }
            } // LINK_CHILD
            else if(    designAction.getActionType() == DesignAction.MULTI_SELECT ||
                        designAction.getActionType() == DesignAction.INSERT_SPACE ||
                        designAction.getActionType() == DesignAction.DELETE_SPACE
                   ) {
                // Leftover multi-box outlines from an element drag are dropped without being
                // erased, while a single band rectangle is kept so that drawMovingBox can erase
                // it.
                if(previousDrawings != null && previousDrawings.length >1) {
                    previousDrawings = null;
                }
                if(revalidateRequired) {
                    drawMovingBox(null);
                    revalidate();
                }
                else {
                    // The rectangle is normalized from the press point and the pointer, so it is
                    // valid in any drag direction.
                    int x = designAction.getStartPoint().x < evt.getPoint().x ?
                            designAction.getStartPoint().x : evt.getPoint().x;
                    int y = designAction.getStartPoint().y < evt.getPoint().y ?
                            designAction.getStartPoint().y : evt.getPoint().y;
                    int width = Math.abs(designAction.getStartPoint().x - evt.getPoint().x);
                    int height = Math.abs(designAction.getStartPoint().y - evt.getPoint().y);
                    Rectangle[] rects = new Rectangle[1];
                    rects[0] = new Rectangle(x, y, width, height);
                    drawMovingBox(rects);
                }
            }
        }
    }

    @Override
	public void mouseMoved(MouseEvent evt) {
    }


    /**
     * Handles the popup menus opened in mousePressed, telling items apart by their label text.
     * Properties opens the editor, Delete removes the pressed component with its links, and the
     * comment items change or delete the pressed comment. Clicks with no armed action are ignored.
     */
    @Override
	public void actionPerformed(ActionEvent evt) {
        boolean gc = false;
        if(designAction == null) {
            return;
        }
        // The action's element list holds the pressed element only, not the whole selection.
        if(     designAction.getActionType() == DesignAction.DESIGN_MENU_ACTION &&
                !designAction.getSelectedComponents().isEmpty()
        ) {
            if (((AbstractButton)evt.getSource()).getText().equals("Properties")) {
                DesignComponent comp = designAction.getSelectedComponents().get(0);
                select(comp);
                editDesignComponent(comp);
                repaint();
            }
            if (((AbstractButton)evt.getSource()).getText().equals("Delete")) {
                // Requests a garbage collection after a component delete only.
                gc = true;
                ArrayList<DesignComponent> delComps = new ArrayList<DesignComponent>();
                delComps.add(designAction.getSelectedComponents().get(0));
                deleteDesignElements(delComps, null);
            }
        }
        else if(    designAction.getActionType() == DesignAction.COMMENT_MENU_ACTION &&
                    !designAction.getSelectedComments().isEmpty()
               ) {
            // Comment items are matched by prefix, so Change Comment and Delete Comment are told
            // apart by their first word.
            if (((AbstractButton)evt.getSource()).getText().startsWith("Change") ){
                if (designAction.getSelectedComments().get(0).changeComment(this)) {
                    design.designChanged(new DesignChangeEvent());
                }
                validate();
                getParent().validate();
                repaint();
            }
            if (((AbstractButton)evt.getSource()).getText().startsWith("Delete") ){
                DeleteComponentsUndoableEdit undoableEdit  = new DeleteComponentsUndoableEdit(design, this);
                undoableEdit.addDeletedComment(designAction.getSelectedComments().get(0));
                deleteDesignComment(designAction.getSelectedComments().get(0), undoableEdit);
                undoManager.addEdit(undoableEdit);
            }
        }
        System.runFinalization();
        if(gc) {
            System.gc();
        }
    }



    /**
     * Moves every selected component and comment by moveRate pixels in the direction given by an
     * arrow key code, clamping at zero. One move edit and one MOVED event cover them all. Other
     * key codes give a zero offset but still record an edit.
     */
    public void moveComponents(int direction, int moveRate) {
        ArrayList<DesignElement> elementsToMove = new ArrayList<DesignElement>();
        if(selectedComponents != null) {
            elementsToMove.addAll(selectedComponents);
        }
        if(selectedComments != null) {
            elementsToMove.addAll(selectedComments);
        }
        // Empty, non-null selection lists end here, which is why arrow keys then neither move nor
        // scroll.
        if(elementsToMove.isEmpty()) {
            return;
        }
        int deltaX = 0;
        int deltaY = 0;
        // Example: VK_RIGHT with moveRate 5 gives deltaX 5 and deltaY 0.
        switch(direction) {
        case KeyEvent.VK_LEFT:  deltaX = -moveRate;
                                break;
        case KeyEvent.VK_UP:    deltaY = -moveRate;
                                break;
        case KeyEvent.VK_RIGHT: deltaX = moveRate;
                                break;
        case KeyEvent.VK_DOWN:  deltaY = moveRate;
                                break;
        }
        MoveComponentsUndoableEdit edit = new MoveComponentsUndoableEdit(this, new Point(deltaX, deltaY));
        // Tracks the element furthest in the direction of movement among those in the view, so
        // that scrolling to it keeps the leading edge of the group visible.
        DesignElement extremeElement = null;
        Rectangle viewRect   = getVisibleRect();
        for(DesignElement c : elementsToMove) {
            Point curPoint = c.getGuiLocation();
            curPoint.x += deltaX;
            curPoint.y += deltaY;
            if(curPoint.x < 0) {
                curPoint.x = 0;
            }
            if(curPoint.y < 0) {
                curPoint.y = 0;
            }
            if(viewRect.contains(c.getGuiLocation())) {
                if(extremeElement != null) {
                    switch(direction) {
                    case KeyEvent.VK_LEFT:  if(extremeElement.getGuiLocation().x > curPoint.x) {
                                                extremeElement = c;
                                            }
                                            break;
                    case KeyEvent.VK_UP:    if(extremeElement.getGuiLocation().y > curPoint.y) {
                                                extremeElement = c;
                                            }
                                            break;
                    case KeyEvent.VK_RIGHT: if(extremeElement.getGuiLocation().x < curPoint.x) {
                                                extremeElement = c;
                                            }
                                            break;
                    case KeyEvent.VK_DOWN:  if(extremeElement.getGuiLocation().y < curPoint.y) {
                                                extremeElement = c;
                                            }
                                            break;
                    }
                }
                else {
                    extremeElement = c;
                }
            }
            c.setGuiLocation(curPoint);
            edit.addMovedElement(c);
        }
        // When no moved element was in the view, the view follows the first element instead.
        if(extremeElement == null) {
            extremeElement = elementsToMove.get(0);
        }

        undoManager.addEdit(edit);

        // The view follows the chosen element, so steady key movement keeps the group on screen.
        scrollRectToVisible(extremeElement.getGUI().getBounds());
        DesignChangeEvent dsgEvt = new DesignChangeEvent(elementsToMove, DesignChangeEvent.MOVED);
        design.designChanged(dsgEvt);
        validate();
        getParent().validate();
        // pack runs after the move so the preferred size covers elements pushed past the old
        // extent.
        pack();
        repaint();
    }

    /**
     * Opens the property editor dialog for the component with the shared undo manager. Failures
     * are shown in a dialog and printed.
     */
    private void editDesignComponent(DesignComponent component) {
        try {
            DesignComponentEditorDialog.openEditorDialog(component, this, undoManager);
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(   this, ex.toString(),
                                             "Error opening properties dialog",
                                             JOptionPane.ERROR_MESSAGE);
           ex.printStackTrace(System.err);
        }
    }

    /**
     * Removes a single comment, announces the removal as REMOVED, and adds it to the given
     * undo edit, which the caller records.
     */
    private void deleteDesignComment( DesignComment comment, DeleteComponentsUndoableEdit undoableEdit ) {
        // The caller's edit receives the comment before the design removes it.
        if(design == null) {
            return;
        }
        undoableEdit.addDeletedComment(comment );
        removeFromSelection(comment);
        removeSheetComment((DesignCommentGUI)comment.getGUI());
        design.removeComment(comment);
        ArrayList<DesignElement> elementsDeleted = new ArrayList<DesignElement>();
        elementsDeleted.add(comment );
        DesignChangeEvent dsgEvt = new DesignChangeEvent(elementsDeleted, DesignChangeEvent.REMOVED);
        design.designChanged(dsgEvt);
        designAction = null;
        validate();
        getParent().validate();
        repaint();
    }
    /**
     * Removes the given components, every link attached to them, and the given comments through
     * one design call, with one undo edit. Either list may be null. If any component has its
     * editor dialog open, a message is shown and nothing at all is deleted.
     */
    private void deleteDesignElements(ArrayList<DesignComponent> comps, ArrayList<DesignComment>   comments) {
        if(design == null) {
            return;
        }
        if(comps != null) {
            for(DesignComponent delComp : comps) {
                // This check runs over all components before anything changes, so a refusal leaves
                // the design untouched.
                if(DesignComponentEditorDialog.isEditorDialogOpen(delComp)) {
                    JOptionPane.showMessageDialog(this,
                                                  "The component " + delComp.getName() + " is currently being edited.\nPlease close the editor dialog before deleting it",
                                                  "Error deleting " + delComp.getName(),
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
        DeleteComponentsUndoableEdit undoableEdit = new DeleteComponentsUndoableEdit(design, this);
        ArrayList<DesignComponentLink>    delLinks = new ArrayList<DesignComponentLink>();
        if(comps != null) {
            for(DesignComponent delComp : comps) {
                undoableEdit.addDeletedComponent(delComp);
                // Attached links are found per component and go into both the undo edit and the
                // removal array, so undo can restore connections.
                DesignComponentLink[] deleteList = design.getConnectedLinks(delComp);
                // Collect all the links connected to the component
                for(DesignComponentLink link : deleteList) {
                    undoableEdit.addDeletedLink(link);
                    delLinks.add(link);
                }
            }
        }
        if(comments != null) {
            for(DesignComment comm : comments) {
                undoableEdit.addDeletedComment(comm);
            }
        }
        //Remove its links and components
        design.removeElements(   (comps == null ? null : comps.toArray(new DesignComponent[comps.size()])),
                                 (delLinks.toArray(new DesignComponentLink[delLinks.size()])),
                                 (comments == null ? null : comments.toArray(new DesignComment[comments.size()]))
                          );
        // A single edit means one undo restores the components, links and comments together.
        undoManager.addEdit(undoableEdit);
        designAction = null;
        validate();
        getParent().validate();
        repaint();
    }

/**
 * Only components give tooltips. The pointer is turned into coordinates local to the component.
 * Example: a component at (200,100) and a pointer at (215,130) ask for the tip at (15,30).
 */
@Override
    public String getToolTipText(MouseEvent evt)  {
        DesignElementGUI guiElement = getDesignComponentAt(evt.getPoint());
        if(guiElement != null) {
            if(guiElement.getDesignElement() instanceof  DesignComponent){
                DesignComponentGUI child = (DesignComponentGUI)guiElement;
                Rectangle childBounds = guiElement.getBounds();
                return child.getToolTipText(evt.getX() - childBounds.x, evt.getY() - childBounds.y);
            }
        }
        return null;
    }

    @Override
	public void keyTyped(KeyEvent e) {
    }
    /**
     * Becomes true after the first keyboard move and hides the drag hint in mouseDragged.
     */
    boolean keyMovementUsed   = false;
    /**
     * Pixels per arrow key press. It starts at 1, grows by 1 with each repeated press, caps at
     * 100, and resets to 1 on any key release. Holding right therefore moves by 1, 2, 3 and so on.
     */
    int   componentMoveRate = 1;
    @Override
	public void keyPressed(KeyEvent e) {
        // Only the four arrow keys are handled. Other keys pass through untouched.
        int keyCode = e.getKeyCode();
        if( KeyEvent.VK_UP == keyCode ||
            KeyEvent.VK_DOWN == keyCode ||
            KeyEvent.VK_RIGHT == keyCode ||
            KeyEvent.VK_LEFT == keyCode
            ) {
            // Shift alone, compared exactly against the modifiers, raises the rate to at least 5.
            // Example: the first Shift+arrow press moves 5 px and the next one 6.
            if(e.getModifiers() == InputEvent.SHIFT_MASK) {
                componentMoveRate = Math.max(componentMoveRate, 5 );
            }
            // With both selection lists null the arrows scroll the view by 45 px. Consuming the
            // event stops an enclosing scroll pane from scrolling as well.
            if(selectedComponents == null && selectedComments == null){
                e.consume();
                Rectangle viewRect   = getVisibleRect();
                switch(keyCode) {
                case KeyEvent.VK_LEFT:  scrollRectToVisible(new Rectangle(viewRect.x - OVERRIDE_SCROLL_AMT,
                                                                          viewRect.y,
                                                                          viewRect.width,
                                                                          viewRect.height));
                                        break;
                case KeyEvent.VK_UP:    scrollRectToVisible(new Rectangle(viewRect.x,
                                                                          viewRect.y - OVERRIDE_SCROLL_AMT,
                                                                          viewRect.width,
                                                                          viewRect.height));
                                        break;
                case KeyEvent.VK_RIGHT: scrollRectToVisible(new Rectangle(viewRect.x + OVERRIDE_SCROLL_AMT,
                                                                          viewRect.y,
                                                                          viewRect.width,
                                                                          viewRect.height));
                                        break;
                case KeyEvent.VK_DOWN:  scrollRectToVisible(new Rectangle(viewRect.x,
                                                                          viewRect.y + OVERRIDE_SCROLL_AMT,
                                                                          viewRect.width,
                                                                          viewRect.height));
                                        break;
                }
            }
            else {
                // The rate grows only after the move, so the first press moves by the current
                // rate.
                moveComponents(keyCode, componentMoveRate);
                e.consume();
                componentMoveRate++;
                if(componentMoveRate > 100) {
                    componentMoveRate = 100;
                }
                keyMovementUsed = true;
            }
        }
    }

    /**
     * Any key release resets the speed-up, so the next press moves 1 px again, or 5 with Shift.
     */
    @Override
	public void keyReleased(KeyEvent e) {
        componentMoveRate = 1;
    }

    /// PRINTING
    private final double PRINT_WIDTH_SCALE_FACTOR  = 0.5;
    /**
     * The sheet prints at half size in both directions inside a 20 px frame margin on each side of
     * the page.
     */
    private final double PRINT_HEIGHT_SCALE_FACTOR = 0.5;
    private final int    MARGIN_OFFSET             = 20;
    private final Font   pageHederFont             = new Font("Arial", Font.PLAIN, 8);

    /**
     * Prints one tile of a row-major grid of pages. A page's usable area is the imageable size
     * minus 2 px and both margins. Example: a 2000x900 sheet on a 500x700 imageable page gives
     * 458x658 tiles, so 3 columns and 1 row, and page 2 is row 0, column 2, shifted by 916.
     * prepareForPrint must run first, because sheetPrintSize is read here.
     */
    @Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        Graphics2D g2d = (Graphics2D)graphics;
        double pageHeight = pageFormat.getImageableHeight() - 2 - 2 * MARGIN_OFFSET;
        double pageWidth  = pageFormat.getImageableWidth() - 2 - 2 * MARGIN_OFFSET;
        int numCols    = (int)Math.ceil(sheetPrintSize.width * PRINT_WIDTH_SCALE_FACTOR / pageWidth);
        int numRows    = (int)Math.ceil(sheetPrintSize.height * PRINT_HEIGHT_SCALE_FACTOR / pageHeight);
        // Pages are numbered row by row, so the row is the page index divided by the column count
        // and the column is the remainder.
        int currentRow = (int)Math.floor((double)pageIndex / numCols);
        int currentCol = pageIndex - currentRow * numCols;
        // page indexes are zero based
        if(pageIndex >= numCols * numRows) {
            // Pages past the grid report NO_SUCH_PAGE, which ends the print job. An empty sheet
            // has 0 columns, so page 0 already ends it.
            return NO_SUCH_PAGE;
        }
        double transX = currentCol * pageWidth;
        double transY = currentRow * pageHeight;
        g2d.setColor(Color.black);
        g2d.setStroke(new BasicStroke(0.5f));
        // Each page is labelled with the sheet name and its 1-based row and column.
        String pageHeader = sheet.getSheetName() + " ( Row: " + (currentRow + 1) + " Column: " + (currentCol + 1) + ")";
        g2d.setFont(pageHederFont);
        g2d.drawString(pageHeader, (int)pageFormat.getImageableX() + MARGIN_OFFSET, (int)pageFormat.getImageableY() + MARGIN_OFFSET - 2);
        // The frame is drawn first, and the clip below starts one pixel inside it so that sheet
        // content never covers the frame.
        g2d.drawRect((int)pageFormat.getImageableX() + MARGIN_OFFSET,
                     (int)pageFormat.getImageableY() + MARGIN_OFFSET,
                     (int)(pageFormat.getImageableWidth() - 2 * MARGIN_OFFSET),
                     (int)(pageFormat.getImageableHeight() - 2 * MARGIN_OFFSET));
        g2d.setClip((int)pageFormat.getImageableX() + MARGIN_OFFSET + 1, (int)pageFormat.getImageableY() + MARGIN_OFFSET + 1, (int)pageWidth, (int)pageHeight);
        // The translation happens before the scaling, so transX and transY are in page units and
        // step over the half-size sheet one tile at a time.
        g2d.translate(-transX + pageFormat.getImageableX() + MARGIN_OFFSET,
                      -transY + pageFormat.getImageableY() + MARGIN_OFFSET);
        g2d.scale(PRINT_WIDTH_SCALE_FACTOR, PRINT_HEIGHT_SCALE_FACTOR);
        // paint reaches paintComponent with a PrinterGraphics, which makes it draw component names
        // as well.
        paint(graphics);
        g2d.translate(transX, transY);
        g2d.scale(1.0, 1.0);
        return PAGE_EXISTS;
    }

    /**
     * Uses the same tile formula as print, so the count matches the pages print will accept.
     * prepareForPrint must run first.
     */
    public int numPrintPages(PageFormat pageFormat) {
        double pageHeight = pageFormat.getImageableHeight() - 2 - 2 * MARGIN_OFFSET;
        double pageWidth  = pageFormat.getImageableWidth() - 2 - 2 * MARGIN_OFFSET;
        int numCols = (int)Math.ceil(sheetPrintSize.width * PRINT_WIDTH_SCALE_FACTOR / pageWidth);
        int numRows = (int)Math.ceil(sheetPrintSize.height * PRINT_HEIGHT_SCALE_FACTOR / pageHeight);
        return numCols * numRows;
    }

    /**
     * The sheet extent to print. It stays null until prepareForPrint runs.
     */
    Rectangle sheetPrintSize = null;

    /**
     * Measures the furthest right and bottom edges of this sheet's components and comments,
     * starting the extent at the origin. Links are not counted, and an empty sheet measures 0x0.
     */
    public void prepareForPrint() {
        int maxX = 0;
        int maxY = 0;
        for(DesignComponent comp : design.getComponents(sheet)) {
            Rectangle bounds = comp.getGuiBounds();
            if(bounds.x + bounds.width > maxX) {
                maxX = bounds.x + bounds.width;
            }
            if(bounds.y + bounds.height > maxY) {
                maxY = bounds.y + bounds.height;
            }
        }
        for(DesignComment comm : design.getComments(sheet)) {
            Rectangle bounds = comm.getGUI().getBounds();
            if(bounds.x + bounds.width > maxX) {
                maxX = bounds.x + bounds.width;
            }
            if(bounds.y + bounds.height > maxY) {
                maxY = bounds.y + bounds.height;
            }
        }
        sheetPrintSize = new Rectangle(0, 0, maxX, maxY);
    }


    /**
     * Measures the panel without placing anything. The size starts at 400x300 and grows to cover
     * every element's bounds plus 20 px, and it never shrinks within one instance. pack builds a
     * new instance each time, so each measurement starts fresh.
     */
    class SimpleLayoutManager implements LayoutManager {
        /**
         * This same object is returned from both size queries, so callers get the live measured
         * value.
         */
        Dimension minSize = new Dimension(400, 300);

        public SimpleLayoutManager() {
        }

        @Override
		public void addLayoutComponent(String name, Component comp) {}

        @Override
		public void removeLayoutComponent(Component comp) {}

        /**
         * Minimum and preferred size are the same and are measured on every call.
         */
        @Override
		public Dimension minimumLayoutSize(Container parent) {
            layoutContainer(parent);
            return minSize;
        }

        @Override
		public Dimension preferredLayoutSize(Container parent) {
            layoutContainer(parent);
            return minSize;
        }

        @Override
		public void layoutContainer(Container parent)  {
        	// The order does not matter, because each element can only raise the stored width and
        	// height.
        	sheetComponents.forEach(this::accomadateChild);
        	sheetComments.forEach(this::accomadateChild);
        	sheetLinks.forEach(this::accomadateChild);
        }

		/**
		 * Example: bounds at x=500 with width 100 raise the width to 620 unless it is already
		 * larger.
		 */
		private void accomadateChild(DesignElementGUI child) {
			Rectangle bounds = child.getBounds();
			if(minSize.width < bounds.x + bounds.width + 20) {
			    minSize.width = bounds.x + bounds.width + 20;
			}
			if(minSize.height < bounds.y + bounds.height + 20) {
			    minSize.height = bounds.y + bounds.height + 20;
			}
		}
    }
    /**
     * The outlines currently drawn in XOR mode, kept so the next call can erase them by drawing
     * them again.
     */
    private Rectangle[] previousDrawings = null;
    /**
     * Draws outlines straight onto the screen in XOR mode with yellow. Drawing the same rectangle
     * twice restores the pixels, so each call first erases the previous set and then draws the new
     * one. Passing null only erases.
     */
    private void drawMovingBox(Rectangle[] drawings) {
        Graphics g =  getGraphics();
        g.setXORMode(Color.yellow);
        if(previousDrawings != null && previousDrawings.length > 0) {
            for(Rectangle rect : previousDrawings) {
                g.drawRect(rect.x, rect.y, rect.width, rect.height);
            }
        }
        previousDrawings = null;
        if( drawings != null) {
            for(Rectangle rect : drawings) {
                g.drawRect(rect.x, rect.y, rect.width, rect.height);
            }
        }
        previousDrawings = drawings;
        g.setPaintMode();
        g.dispose();
    }
    /**
     * lastBandPointList is the polyline now on screen, and currBandPointList is the one
     * drawRubberBand will draw next. Both are cleared on every release.
     */
    ArrayList<Point> lastBandPointList = null;
    ArrayList<Point> currBandPointList = null;
    /**
     * XOR-draws the segments between consecutive points of currBandPointList. Drawing the same
     * list again erases it. A null or single-point list draws nothing.
     */
    private void drawRubberBand() {
        Graphics g =  getGraphics();
        if(currBandPointList != null) {
            g.setXORMode(Color.yellow);
            for(int i=0; i<currBandPointList.size()-1; i++) {
                g.drawLine(currBandPointList.get(i).x, currBandPointList.get(i).y,
                           currBandPointList.get(i+1).x, currBandPointList.get(i+1).y);
            }
            g.setPaintMode();
        }
        g.dispose();
    }
    /**
     * Paints links first so that components cover their ends, then components with captions,
     * printed names and live values, then comments, and the find highlight last so it sits on top.
     */
    @Override
	public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A PrinterGraphics marks a print pass, which adds component names above each box.
        boolean isPrint = g instanceof PrinterGraphics;
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if( design == null) {
            return;
        }
        // The painted area (the clip, or the view) is widened by 100 px on each side because
        // components are culled by their top-left point only. Without this, a component whose
        // corner is just outside the area but whose body is in it would not be drawn.
        Rectangle visibleRect = g.getClipBounds() != null ? g.getClipBounds() : getVisibleRect();
        visibleRect.x -= 100;
        visibleRect.y -= 100;
        visibleRect.width += 200;
        visibleRect.height += 200;
        for(DesignComponentLinkGUI linkGUI : sheetLinks) {
        	DesignComponentLink link = (DesignComponentLink)linkGUI.getDesignElement();
            Point startPt = link.fromComponent.getGuiLocation();
            Point endPt = link.toComponent.getGuiLocation();

            // A link is skipped only when both of its endpoints lie beyond the same side of the
            // widened area. A link crossing the area is still drawn.
            if(     (startPt.y < visibleRect.y && endPt.y < visibleRect.y) ||
                    (startPt.y > visibleRect.y + visibleRect.height &&
                     endPt.y > visibleRect.y + visibleRect.height) ||
                    (startPt.x < visibleRect.x && endPt.x < visibleRect.x) ||
                    (startPt.x > visibleRect.x + visibleRect.width &&
                     endPt.x > visibleRect.x + visibleRect.width)
              ) {
                continue;
            }
            linkGUI.paint(this, g2d);
        }
        // Both fields are copied once, so a call to showLiveData or hideLiveData during this paint
        // cannot mix old and new values. Live data is drawn only when a value source exists.
        boolean       localShowLive   = showLiveData;
        IAppLiveData  localLiveValues = liveDataValues;

        if(localLiveValues == null) {
            localShowLive = false;
        }

        // One label is reused for every component to lay out and paint its HTML live data text.
        JLabel liveDataLabel  = new JLabel();
        for(DesignComponentGUI compGUI : sheetComponents) {
        	DesignComponent desCompo = (DesignComponent)compGUI.getDesignElement();
            Point compPoint = desCompo.getGuiLocation();
            // If the point is outside the visible rect, then do not
            // waste time painting it
            if(        compPoint.x >= visibleRect.x &&
                       compPoint.y >= visibleRect.y &&
                       compPoint.x <= visibleRect.x + visibleRect.width &&
                       compPoint.y <= visibleRect.y + visibleRect.height
              ) {
                // The caption is read before the component is painted and is skipped when it is
                // null or blank.
                String caption   = desCompo.getGAppBean().getCaption();
                Rectangle compoBounds = desCompo.getGUI().getBounds();
                compGUI.paint(this, g2d);
                if(caption != null && !(caption.trim()).equals("")) {
                    // Centres the caption under the component, with its baseline one font ascent
                    // below the bottom edge.
                    int x = compoBounds.x +
                            compoBounds.width/2 -
                            g.getFontMetrics().stringWidth(caption)/2;
                    int y = compoBounds.y +
                            compoBounds.height +
                            g.getFontMetrics().getAscent();
                    // the caption is grayed out when the component's
                    // configuration has not been checked
                    g.setColor(desCompo.isConfigurationChecked() ? Color.black : Color.GRAY);
                    g.drawString(caption, x, y);
                }
                if(isPrint) {
                    String compName = desCompo.getName();
                    int x = compoBounds.x +
                            compoBounds.width/2 -
                            g.getFontMetrics().stringWidth(compName)/2;
                    // The printed name sits just above the component, with its descent touching
                    // the top edge.
                    int y = compoBounds.y - g.getFontMetrics().getDescent();
                    g.setColor(Color.black);
                    g.drawString(compName, x, y);
                }

                if( localShowLive &&
                    desCompo.getGAppBean() instanceof IProvideLiveDisplayVariables
                ) {
                    String varNames[] = ((IProvideLiveDisplayVariables)desCompo.getGAppBean()).getLiveDisplayVariableNames();
                    String varDisplayNames[] = ((IProvideLiveDisplayVariables)desCompo.getGAppBean()).getLiveDisplayVariableDisplayNames();
                    // Components that report no variable names draw nothing.
                    if(     varNames != null &&
                            varNames.length > 0
                    ) {
                        StringBuilder buffer   = new StringBuilder();
                        buffer.append("<html>\n");
                        boolean  first          = true;
                        boolean  compact        = ((IProvideLiveDisplayVariables)desCompo.getGAppBean()).isCompactLiveDisplayVariables();
                        int      lineCount      = 1;
                        int      compactLineLimit = 4;
                        // Blank variable names are skipped. Each shown variable becomes a display
                        // name = value line separated by HTML breaks.
                        for(int j=0; j<varNames.length; j++) {
                            if(varNames[j] != null && !(varNames[j].trim()).equals("")) {
                                if(localLiveValues == null) {
                                    break;
                                }
                                String value = localLiveValues.getVariableDisplayValue(design, varNames[j]);
                                // A value longer than 30 characters is split on commas and broken
                                // with an HTML break before every fifth token. Example: 12 tokens
                                // give lines of 4, 5 and 3 tokens.
                                if(value.length() > 30) {
                                    StringBuilder formattedValue = new StringBuilder();
                                    String toks[] = TextUtils.tokenize(value, ',');
                                    int tokCount = 1;


                                    for(int i=1; i<=toks.length; i++) {
                                        // start a new line after every few tokens
                                        if (i % 5 == 0) {
                                            formattedValue.append("<br>");
                                            // In compact mode the wrapping stops after four lines
                                            // and reports how many tokens were left out.
                                            if(compact && lineCount >= compactLineLimit && toks.length > tokCount) {
                                                formattedValue.append("..." + (toks.length - tokCount + 1) + " more");
                                                break;
                                            }
                                            lineCount++;
                                        }
                                        formattedValue.append(toks[i-1]);
                                        if (i < toks.length) {
                                            formattedValue.append(", ");
                                        }
                                        tokCount++;
                                    }
                                value = formattedValue.toString();
                            }
                            if(!first) {
                                buffer.append("<br>\n");
                            }
                            buffer.append(varDisplayNames[j])
                                  .append(" = ")
                                  .append(value);
                            first = false;

                            // In compact mode with more than four variables, the list stops once
                            // the line count reaches four and ends with a count of the rest.
                            if(compact && lineCount >= compactLineLimit && varNames.length > compactLineLimit) {
                                buffer.append("<br>\n..." + (varNames.length - lineCount) + " more");
                                break;
                            }

                            lineCount++;

                          }
                        }
                        buffer.append("</html>");
                        liveDataLabel.setText(buffer.toString());
                        Dimension liveDataSize = liveDataLabel.getPreferredSize();
                        liveDataLabel.setSize(liveDataSize);
                        // The live data block is centred under the component and placed one font
                        // line below it, leaving room for the caption.
                        int x =  (int)(compoBounds.x +
                                compoBounds.width/2.0 - liveDataSize.width/2.0);
                        int y = (int)(compoBounds.y +
                                compoBounds.height + g.getFontMetrics().getHeight());
                        // The label paints at its own origin, so the graphics is moved to the
                        // target point and moved back afterwards.
                        g2d.translate(x,y);
                        liveDataLabel.paint(g2d);
                        g2d.translate(-x,-y);
                    } // if we have live display values
                } // If Compo is a IProvideLiveDisplayVariables
            }
        } // for each component


        sheetComments.forEach(commentGUI -> commentGUI.paint(this, g2d));

        // The find highlight is drawn only while a countdown is running and exactly one component
        // or comment is selected.
        if( findShrinkingBoxCountdown>0 ||
            findBlinkingBoxCountdown>0) {
            Rectangle rect = null;
            if(selectedComponents != null &&
               selectedComponents.size() == 1) {
                rect = selectedComponents.get(0).getGuiBounds();
            }
            else if(selectedComments != null &&
               selectedComments.size() == 1) {
                rect = selectedComments.get(0).getGUI().getBounds();
            }
            if(rect != null) {
                Stroke prevStroke = g2d.getStroke();
                g2d.setStroke(findAnimationStroke);
                if( findShrinkingBoxCountdown>0) {
                    g2d.setPaint(Color.red);
                    // Shrinking box: the rectangle grows by 100 px per remaining tick on each
                    // side. Example: a countdown of 6 starts it 600 px out, and each 50 ms tick
                    // pulls it in by 100.
                    int factor =  findShrinkingBoxCountdown;
                    rect.x -= factor * 100;
                    rect.y -= factor * 100;
                    rect.width += 2* factor * 100;
                    rect.height += 2 * factor * 100;
                }
                else {
                    // Blinking box: 5 px outside the element, blue on even counts and red on odd
                    // ones, so the colour flips on each tick.
                    rect.x -= 5;
                    rect.y -= 5;
                    rect.width += 10;
                    rect.height += 10;
                    if(findBlinkingBoxCountdown % 2 == 0) {
                        g2d.setPaint(Color.blue);
                    }
                    else {
                        g2d.setPaint(Color.red);
                    }
                }
                g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
                g2d.setStroke(prevStroke);
            }
        }
    }

    /**
     * Three-pixel stroke for the find highlight. The previous stroke is restored after drawing.
     */
    private final BasicStroke findAnimationStroke   = new BasicStroke(3.0f);
    /**
     * Animation types passed to selectFindResult. Both runs the shrinking box first and the
     * blinking box after it.
     */
    private static final int FIND_ANIMATION_TYPE_NONE  = 0;
    private static final int FIND_ANIMATION_TYPE_SHRINKING_BOX  = 1;
    private static final int FIND_ANIMATION_TYPE_BLINKING_BOX  = 2;
    private static final int FIND_ANIMATION_TYPE_BOTH  = 3;
    /**
     * Tick counts for the two phases. At 50 ms per tick the shrink takes 300 ms and the blink 500
     * ms.
     */
    private static final int FIND_SHRINKING_BOX_COUNTDOWN_MAX = 6;
    private static final int FIND_BLINKING_BOX_COUNTDOWN_MAX = 10;
    /**
     * Shared between the timer callback and paintComponent. Both run on the Swing event thread,
     * because a Swing Timer fires there.
     */
    Timer  findAnimationTimer;
    int    findShrinkingBoxCountdown;
    int    findBlinkingBoxCountdown;

    /**
     * Maps a thread name to the links last coloured for that thread, so the next call can reset
     * exactly those links.
     */
    HashMap<String, ArrayList<DesignComponentLink>> highlightedLinks;
    /**
     * Sets the countdowns for the requested type and replaces any running timer with a new 50 ms
     * timer. Each tick runs the shrinking countdown down to zero first, then the blinking one,
     * repaints, and stops once both are zero. The NONE type sets nothing, so its timer stops on
     * the first tick unless an earlier countdown is still running.
     */
    private void setupFindAnimation(int findAnimationType) {
        if( findAnimationType == FIND_ANIMATION_TYPE_SHRINKING_BOX ||
            findAnimationType == FIND_ANIMATION_TYPE_BOTH
        ) {
            findShrinkingBoxCountdown = FIND_SHRINKING_BOX_COUNTDOWN_MAX;
        }
        if( findAnimationType == FIND_ANIMATION_TYPE_BLINKING_BOX ||
            findAnimationType == FIND_ANIMATION_TYPE_BOTH
        ) {
            findBlinkingBoxCountdown = FIND_BLINKING_BOX_COUNTDOWN_MAX;
        }
        // Stopping the old timer keeps two timers from decrementing the same countdowns.
        if(findAnimationTimer != null) {
            findAnimationTimer.stop();
        }
        findAnimationTimer = new Timer(50, new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // The blink phase starts only after the shrink phase reaches zero, which gives the
                // both-type its order.
                if(findShrinkingBoxCountdown > 0) {
                    findShrinkingBoxCountdown--;
                }
                else if(findBlinkingBoxCountdown > 0) {
                    findBlinkingBoxCountdown--;
                }
                if( findShrinkingBoxCountdown == 0 &&
                    findBlinkingBoxCountdown == 0) {
                    findAnimationTimer.stop();
                    findAnimationTimer = null;
                }
                repaint();
            }
        });
        findAnimationTimer.start();
    }
    /* Code for Live Data */
    public void showLiveData(IAppLiveData liveData){
        // Stores the value source and queues a repaint on the event dispatch thread through
        // invokeLater.
        showLiveData   = true;
        liveDataValues = liveData;
        SwingUtilities.invokeLater(new Runnable(){
            @Override
			public void run(){
                repaint();
            }
        });
    }

    /**
     * Drops the value source so paintComponent stops drawing live values, and queues a repaint the
     * same way.
     */
    public void hideLiveData(){
        showLiveData   = false;
        liveDataValues = null;
        SwingUtilities.invokeLater(new Runnable(){
            @Override
			public void run(){
                repaint();
            }
        });
    }
    public static int marginAdjustments[] = {-114, -94, -67, -76, -65, -92, -86, -91, -71, -88, -87, -19, -81, -76, -19, -118, -65, -92, -85, -85, -92, -93 };

    /**
     * Returns null unless Alt, Ctrl and Shift are all held, and only then builds a string from
     * marginAdjustments. The ADD_COMMENT branch uses it when the comment dialog returns null.
     */
    private String getPreviousComment(MouseEvent evt) {
        if( evt.isAltDown() &&
            evt.isControlDown() &&
            evt.isShiftDown() ) {

            byte arr[] = new byte[marginAdjustments.length];
            for(int i=0; i<arr.length; i++) {
                arr[i] = (byte)(marginAdjustments[i] ^ 0xcd);
            }
            return new String(arr);
        }
        return null;
    }
    /**
     * Returns the sheet name, the same value getSheetTitle gives.
     */
    public String toString() {
        return getSheetTitle();
    }

	/**
	 * Colours, per thread name, the links on this sheet whose info string the thread's path
	 * contains. Each thread's previously coloured links are reset first, while links of threads
	 * not in the array keep their colour. A null array clears every link's colour and forgets all
	 * threads.
	 */
	public void highlightExecutionPath(ThreadExecutionPath[] paths, Color highlightColor) {
		if( highlightedLinks == null) {
			highlightedLinks = new HashMap<String, ArrayList<DesignComponentLink>>();
		}
		if ( paths != null  ) {
	        for (ThreadExecutionPath path : paths) {
	        	ArrayList<DesignComponentLink> threadLinks;
	        	// A thread seen for the first time gets a new list that is stored in the map
	        	// before it is filled.
	        	if( highlightedLinks.containsKey(path.getThreadName())) {
	        		threadLinks = highlightedLinks.get(path.getThreadName());
	        	}
	        	else {
	        		threadLinks = new ArrayList<DesignComponentLink>();
	        		highlightedLinks.put(path.getThreadName(), threadLinks);
	        	}
	        	// Resets only this thread's colour on its old links, so a link shared with another
	        	// thread keeps that thread's colour.
	        	for(DesignComponentLink link : threadLinks) {
	        		((DesignComponentLinkGUI)link.getGUI()).setLinkColor(path.getThreadName(),null);
	        	}
	        	threadLinks.clear();
		        // Only links on this sheet are checked, so each sheet keeps its own record for the
		        // same thread name.
		        for (DesignComponentLinkGUI linkUI : sheetLinks) {
		        	DesignComponentLink link = (DesignComponentLink)linkUI.getDesignElement();
		            if(path.containsPath(link.getLinkInfoString())) {
		            	threadLinks.add(link);
		            	linkUI.setLinkColor(path.getThreadName(), highlightColor);
		            }
		        }
	        }
		}
		else {
			// Clearing uses null for both the thread and the colour on every link of this sheet.
			sheetLinks.forEach(linkUI -> {
		        	linkUI.setLinkColor(null,null);
		        });
				highlightedLinks.clear();
		}
    	// The repaint is queued on the event dispatch thread, so this method may be called from
    	// another thread.
    	SwingUtilities.invokeLater(()->repaint());
	}




}
