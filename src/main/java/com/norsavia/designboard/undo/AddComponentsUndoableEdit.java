/*
 * Groups the components, comments and links placed onto a design sheet by one action so they can
 * be undone and redone as one step. The caller fills the three lists through the add methods
 * before handing the edit to an undo manager. Undo takes each item out of both the Design model
 * and the DesignSheetGUI, and redo puts it back into both. Each pass then revalidates and repaints
 * the sheet once.
 */
package com.norsavia.designboard.undo;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComment;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignComponentLink;
import com.norsavia.design.gui.DesignCommentGUI;
import com.norsavia.design.gui.DesignComponentGUI;
import com.norsavia.design.gui.DesignComponentLinkGUI;
import com.norsavia.designboard.DesignSheetGUI;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AddComponentsUndoableEdit extends AbstractUndoableEdit
{
    private final DesignSheetGUI sheetGUI;
    private final Design design;
    /**
     * Insertion order is kept, and the add methods keep each list free of duplicates.
     */
    private final ArrayList<DesignComponent> addedComponents = new ArrayList<>();
    private final ArrayList<DesignComment> addedComments = new ArrayList<>();
    private final ArrayList<DesignComponentLink> addedLinks = new ArrayList<>();

    public AddComponentsUndoableEdit(Design design, DesignSheetGUI sheetGUI)
    {
        this.design = design;
        this.sheetGUI = sheetGUI;
    }
    
    public void addAddedComponent(DesignComponent comp)
    {
        // contains compares with equals, so registering the same component twice is ignored and
        // redo never adds it to the design twice.
        if(!addedComponents.contains(comp))
            addedComponents.add(comp);
    }
    
    public void addAddedComment(DesignComment comment)
    {
        if(!addedComments.contains(comment))
            addedComments.add(comment);
    }

    public void addAddedLink(DesignComponentLink link)
    {
        if(!addedLinks.contains(link))
            addedLinks.add(link);
    }

    @Override
    public String getPresentationName()
    {
        return "Add Components";
    }

    @Override
    public void redo() throws CannotRedoException
    {
        // AbstractUndoableEdit's check runs before any model change, so a redo that is not allowed
        // throws CannotRedoException and leaves the design untouched.
        super.redo();
        for(DesignComponent comp: addedComponents)
        {
            design.addComponent(comp);
            // Each item goes into the model first, then its GUI goes onto the sheet; the cast
            // throws ClassCastException if getGUI returns a different GUI type.
            sheetGUI.addSheetComponent((DesignComponentGUI) comp.getGUI());
        }
        
        for(DesignComment comment: addedComments)
        {
            design.addComment(comment);
            sheetGUI.addSheetComment((DesignCommentGUI) comment.getGUI());
        }
        
        for(DesignComponentLink link: addedLinks)
        {
            design.addLink(link);
            sheetGUI.addSheetLink((DesignComponentLinkGUI) link.getGUI());
        }
        
        // Layout and repaint happen once, after all three loops, rather than once per item.
        sheetGUI.validate();
        sheetGUI.repaint();
    }

    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();
        // Removal runs in the same order as redo: components, then comments, then links.
        for (DesignComponent comp: addedComponents)
        {
            design.removeComponent(comp);
            sheetGUI.removeSheetComponent((DesignComponentGUI) comp.getGUI());
        }
        
        for(DesignComment comment: addedComments)
        {
            design.removeComment(comment);
            sheetGUI.removeSheetComment((DesignCommentGUI) comment.getGUI());
        }
        
        for(DesignComponentLink link: addedLinks)
        {
            design.removeLink(link);
            sheetGUI.removeSheetLink((DesignComponentLinkGUI) link.getGUI());
        }
        
        sheetGUI.validate();
        sheetGUI.repaint();
    }
}
