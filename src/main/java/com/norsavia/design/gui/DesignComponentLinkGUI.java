/*
 * Draws a link between two component ports as a line of horizontal and vertical segments ending in
 * an arrowhead. The route is recomputed from the current port locations on each getBounds and
 * paint, so links follow components that move without any stored geometry. Threads can colour the
 * link: the colours are kept in insertion order, the most recently set one is drawn, and the
 * stroke is thicker while any colour is set.
 */
package com.norsavia.design.gui;

import com.norsavia.design.DesignComponentLink;
import com.norsavia.design.DesignElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JComponent;

/**
 * Draws a link as an orthogonal line from its output port to its input port, in the highlight
 * colour of the last thread that coloured it, if any.
 */
public class DesignComponentLinkGUI extends DesignElementGUI {
    private static final int STUB = 10;
    private final DesignComponentLink link;
    /**
     * Map from thread name to colour, in insertion order; a thread removed and put again moves to
     * the end, which makes its colour the one drawn.
     */
    private final LinkedHashMap<String, Color> threadColors = new LinkedHashMap<>();

    /**
     * @param link the link drawn
     */
    public DesignComponentLinkGUI(DesignComponentLink link) {
        this.link = link;
    }

    @Override
    public DesignElement getDesignElement() {
        return link;
    }

    /**
     * Routes a line with horizontal ends: through the middle column when the target lies to the
     * right, otherwise around through the middle row.
     *
     * @param from the start point
     * @param to the end point
     * @return the corner points, from first and to last
     */
    public static ArrayList<Point> getLineSegments(Point from, Point to) {
        ArrayList<Point> points = new ArrayList<>();
        points.add(new Point(from));
        // When the target lies at least 20 px to the right, one vertical segment in the middle
        // column is enough: from (100,50) to (200,90) the corners are (150,50) and (150,90).
        // Otherwise the line steps 10 px out of the output, runs back along the middle row and
        // enters the input from 10 px to its left.
        if (to.x - from.x >= 2 * STUB) {
            int midX = (from.x + to.x) / 2;
            points.add(new Point(midX, from.y));
            points.add(new Point(midX, to.y));
        } else {
            int midY = (from.y + to.y) / 2;
            points.add(new Point(from.x + STUB, from.y));
            points.add(new Point(from.x + STUB, midY));
            points.add(new Point(to.x - STUB, midY));
            points.add(new Point(to.x - STUB, to.y));
        }
        points.add(new Point(to));
        return points;
    }

    private ArrayList<Point> getPoints() {
        return getLineSegments(link.outPort.getPortLocation(), link.inPort.getPortLocation());
    }

    /**
     * @return the extent of the line; it contains only points near the line, so the sheet's hit
     *         test reaches what lies beside a link inside its extent
     */
    @Override
    public Rectangle getBounds() {
        ArrayList<Point> points = getPoints();
        // An anonymous Rectangle whose contains(x, y) tests the distance to the segments rather
        // than the box, so a hit test through contains finds the link only within 4 px of its
        // line; methods such as intersects still see the whole box.
        Rectangle bounds = new Rectangle(points.get(0)) {
            @Override
            public boolean contains(int x, int y) {
                for (int i = 0; i < points.size() - 1; i++) {
                    Point a = points.get(i), b = points.get(i + 1);
                    if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, x, y) <= 4) {
                        return true;
                    }
                }
                return false;
            }
        };
        // Adding every corner stretches the box over the whole route, and growing it by 4 px
        // matches the hit distance, so points just outside the line's extreme corners still fall
        // inside.
        points.forEach(bounds::add);
        bounds.grow(4, 4);
        return bounds;
    }

    /**
     * Colours the link for a thread, or clears it.
     *
     * @param threadName the thread, or null with a null colour to clear every thread
     * @param color the colour, or null to clear the thread's colour
     */
    public void setLinkColor(String threadName, Color color) {
        if (threadName == null) {
            threadColors.clear();
        } else if (color == null) {
            threadColors.remove(threadName);
        } else {
            // Removing before putting moves the thread to the end of the order; put alone would
            // keep the thread's old position.
            threadColors.remove(threadName);
            threadColors.put(threadName, color);
        }
    }

    /**
     * @return the colour the link is drawn in
     */
    public Color getLinkColor() {
        // Running through to the last value picks the most recently set colour; with none set the
        // link is black.
        Color color = Color.black;
        for (Color c : threadColors.values()) {
            color = c;
        }
        return color;
    }

    @Override
    public void paint(JComponent sheet, Graphics2D g) {
        ArrayList<Point> points = getPoints();
        Stroke stroke = g.getStroke();
        // The line is 3 px wide while any thread colour is set and 1.5 px otherwise.
        g.setStroke(new BasicStroke(threadColors.isEmpty() ? 1.5f : 3f));
        g.setColor(getLinkColor());
        for (int i = 0; i < points.size() - 1; i++) {
            g.drawLine(points.get(i).x, points.get(i).y, points.get(i + 1).x, points.get(i + 1).y);
        }
        g.setStroke(stroke);
        Point end = points.get(points.size() - 1);
        // The last segment always enters the input from the left, so the arrowhead points right:
        // it is 7 px long and 8 px wide, filled in the link colour.
        g.fillPolygon(new int[] {end.x, end.x - 7, end.x - 7}, new int[] {end.y, end.y - 4, end.y + 4}, 3);
    }
}
