/*
 * Groups the components, comments and links removed from a design sheet by one delete so they can
 * be undone and redone as one step. The caller registers each deleted item through the add
 * methods. Undo puts every item back into both the Design model and the DesignSheetGUI, and redo
 * takes it out of both again. Each pass then revalidates and repaints the sheet once.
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

public class DeleteComponentsUndoableEdit extends AbstractUndoableEdit
{
    Design design;
    DesignSheetGUI sheetGUI;
    /**
     * The add methods keep each list in insertion order and free of duplicates.
     */
    private ArrayList<DesignComponent> deletedComponents = new ArrayList<DesignComponent>();
    private ArrayList<DesignComment> deletedComments = new ArrayList<DesignComment>();
    private ArrayList<DesignComponentLink> deletedLinks = new ArrayList<DesignComponentLink>();

    public DeleteComponentsUndoableEdit(Design design, DesignSheetGUI sheetGUI)
    {
        this.design = design;
        this.sheetGUI = sheetGUI;
    }
    
    public void addDeletedComponent(DesignComponent comp)
    {
        // Duplicates are detected with equals, so adding the same component again is ignored and
        // undo never restores it twice.
        if(!deletedComponents.contains(comp))
            deletedComponents.add(comp);
    }
    
    public void addDeletedComment(DesignComment comment)
    {
        if(!deletedComments.contains(comment))
            deletedComments.add(comment);
    }

    public void addDeletedLink(DesignComponentLink link)
    {
        if(!deletedLinks.contains(link))
            deletedLinks.add(link);
    }
    
    @Override
    public String getPresentationName()
    {
        return "Delete Components";
    }

    @Override
    public void redo() throws CannotRedoException
    {
        // A redo that is not currently allowed throws from the superclass before anything is
        // removed.
        super.redo();
        for (DesignComponent comp: deletedComponents)
        {
            design.removeComponent(comp);
            // The model change comes before the sheet change; the cast throws ClassCastException
            // if getGUI returns another GUI type.
            sheetGUI.removeSheetComponent((DesignComponentGUI) comp.getGUI());
        }
        
        for(DesignComment comment: deletedComments)
        {
            design.removeComment(comment);
            sheetGUI.removeSheetComment((DesignCommentGUI) comment.getGUI());
        }
        
        for(DesignComponentLink link: deletedLinks)
        {
            design.removeLink(link);
            sheetGUI.removeSheetLink((DesignComponentLinkGUI) link.getGUI());
        }
        
        sheetGUI.validate();
        sheetGUI.repaint();
    }

    @Override
    public void undo() throws CannotUndoException
    {
        // An undo that is not allowed throws from the superclass, so nothing is restored twice.
        super.undo();
        for(DesignComponent comp: deletedComponents)
        {
            // Restoration follows the same order as deletion: components, then comments, then
            // links.
            design.addComponent(comp);
            sheetGUI.addSheetComponent((DesignComponentGUI) comp.getGUI());
        }
        
        for(DesignComment comment: deletedComments)
        {
            design.addComment(comment);
            sheetGUI.addSheetComment((DesignCommentGUI) comment.getGUI());
        }
        
        for(DesignComponentLink link: deletedLinks)
        {
            design.addLink(link);
            sheetGUI.addSheetLink((DesignComponentLinkGUI) link.getGUI());
        }
        // Validation and repaint run once, after every item is back.
        sheetGUI.validate();
        sheetGUI.repaint();
    }
}
