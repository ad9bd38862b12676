/*
 * Tracks no constraints, so the add and remove callbacks do nothing. Sizing comes from the
 * children's current bounds, and layout only resizes children to their preferred size without
 * moving them.
 */
package com.norsavia.designboard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * Layout of a design sheet. The element GUIs are painted, not Swing children, so this only keeps
 * any real children at their preferred size where they are.
 */
class DesignBoardLayoutMgr implements LayoutManager {

    /**
     * A layout for one sheet.
     */
    DesignBoardLayoutMgr() {
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * @return the size of the union of the children's bounds and the origin, 0x0 without children
     */
    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // The empty rectangle at (0,0) is part of the union, so the origin is always included. A
        // single child at (50,30) sized 20x10 gives a union of (0,0,70,40) and a size of 70x40.
        Rectangle union = new Rectangle();
        for (Component child : parent.getComponents()) {
            union = union.union(child.getBounds());
        }
        return union.getSize();
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // The minimum size equals the preferred size, so a parent layout never shrinks the sheet
        // below its content.
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        for (Component child : parent.getComponents()) {
            // setSize keeps each child's location, so children stay where they were placed.
            child.setSize(child.getPreferredSize());
        }
    }
}
