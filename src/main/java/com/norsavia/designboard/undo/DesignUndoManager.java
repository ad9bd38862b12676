/*
 * Swing undo manager that keeps at most 20 edits and sends each registered ActionListener an event
 * whenever the history changes. The history changes through an accepted edit, an undo, a redo or a
 * discard of all edits. Listener registration and notification share this object's monitor with
 * the overridden methods.
 */
package com.norsavia.designboard.undo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * UndoManager that tells ActionListeners after every accepted edit, undo, redo and discard, so
 * menus and buttons can refresh.
 */
public class DesignUndoManager extends UndoManager
{
    public DesignUndoManager()
    {
        // Once a 21st edit is added, UndoManager trims the oldest edits so the list stays at 20.
        setLimit(20);
    }

    @Override
    public synchronized boolean addEdit(UndoableEdit anEdit)
    {
        boolean result = super.addEdit(anEdit);
        // Listeners are told only when the edit was accepted; a rejected edit leaves the history
        // unchanged and sends no event.
        if(result)
            fireEvent();
        return result;
    }

    
    @Override
    public synchronized void redo() throws CannotRedoException
    {
        // If undo or redo throws, the exception skips fireEvent, so listeners are not notified of
        // a change that did not happen.
        super.redo();
        
        fireEvent();
    }

    @Override
    public synchronized void discardAllEdits()
    {
        super.discardAllEdits();
        fireEvent();
    }

    @Override
    public synchronized void undo() throws CannotUndoException
    {
        super.undo();
        
        fireEvent();
    }
    
    /**
     * Guarded by this object's monitor, the same lock the synchronized undo methods hold.
     */
    Vector<ActionListener> listeners = new Vector<ActionListener>();
    public void addActionListener(ActionListener listener)
    {
        synchronized(this)
        {
            listeners.add(listener);
        }
    }
    
    public void removeActionListener(ActionListener listener)
    {
        synchronized(this)
        {
            if(listeners.contains(listener))
                listeners.remove(listener);
        }
    }
    
    private void fireEvent()
    {
        Vector<ActionListener> copy;
        synchronized(this)
        {
            // Listeners are notified from a snapshot, so one of them can add or remove listeners
            // during notification without disturbing the iteration.
            copy = new Vector<ActionListener>(listeners);
        }
        
        Iterator<ActionListener> it = copy.iterator();
        while(it.hasNext())
        {
            ActionListener listener = it.next();
            // Each listener gets its own event, with id 0 and command "UndoOrRedo", whatever the
            // kind of change.
            listener.actionPerformed(new ActionEvent(this, 0, "UndoOrRedo"));
        }
    }
    
}
