/*
 * Undoable move that shifts a set of design elements by one shared offset. Redo adds the offset to
 * each element's GUI location, and undo subtracts it. For example, with an offset of (10,-5), an
 * element at (100,100) goes to (110,95) on redo and back to (100,100) on undo.
 */
package com.norsavia.designboard.undo;

import com.norsavia.design.DesignElement;
import com.norsavia.designboard.DesignSheetGUI;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class MoveComponentsUndoableEdit extends AbstractUndoableEdit
{
    private DesignSheetGUI sheetGUI;
    /**
     * The x and y offset applied to every element; the caller passes it at construction.
     */
    private Point move;
    private ArrayList<DesignElement> movedElements = new ArrayList<DesignElement>();

    public MoveComponentsUndoableEdit(DesignSheetGUI sheetGUI, Point move)
    {
        this.sheetGUI = sheetGUI;
        this.move = move;
    }
    
    public void addMovedElement(DesignElement comp)
    {
        // Duplicates are ignored, because a listed element would otherwise be shifted once for
        // each time it appears.
        if(!movedElements.contains(comp))
            movedElements.add(comp);
    }

    @Override
    public String getPresentationName()
    {
        return "Move Components";
    }

    @Override
    public void redo() throws CannotRedoException
    {
        super.redo();
        for(DesignElement comp: movedElements)
        {
            // The location is read, translated and then written back with setGuiLocation, so the
            // move takes effect whether or not getGuiLocation returns a copy.
            Point loc = comp.getGuiLocation();
            loc.translate(move.x, move.y);
            comp.setGuiLocation(loc);
        }
        sheetGUI.validate();
        sheetGUI.repaint();
    }

    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();
        for(DesignElement comp: movedElements)
        {
            Point loc = comp.getGuiLocation();
            // The negated offset reverses exactly what redo applied.
            loc.translate(-move.x, -move.y);
            comp.setGuiLocation(loc);
        }
        sheetGUI.validate();
        sheetGUI.repaint();
    }
}
