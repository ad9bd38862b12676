/*
 * Undoable rename of one component that keeps both names and writes one or the other through the
 * component's GAppBean. Undo writes the old name and redo writes the new one. A rejected name
 * (InvalidDesignArgument) surfaces as Swing's CannotUndoException or CannotRedoException.
 */
package com.norsavia.designboard.undo;

import com.norsavia.design.DesignComponent;
import com.norsavia.design.InvalidDesignArgument;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ComponentRenameUndoableEdit extends AbstractUndoableEdit
{
    DesignComponent component;
    String oldName;
    String newName;

    public ComponentRenameUndoableEdit(DesignComponent component, String oldName, String newName)
    {
        this.component = component;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public String getPresentationName()
    {
        return "Rename Component";
    }

    @Override
    public void redo() throws CannotRedoException
    {
        // The superclass marks the edit as redone before the name is written.
        super.redo();
        try
        {
            component.getGAppBean().setName(newName);
        } 
        catch (InvalidDesignArgument ex)
        {
            // The InvalidDesignArgument is dropped here; the caller only learns that the redo
            // failed, not why.
            throw new CannotRedoException();
        }
        
    }

    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();
        
        try
        {
            component.getGAppBean().setName(oldName);
        }
        catch(InvalidDesignArgument ex)
        {
            // As in redo, only the failure is passed on; the cause of the rejected name is lost.
            throw new CannotUndoException();
        }
    }
}
