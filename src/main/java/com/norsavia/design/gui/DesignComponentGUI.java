/*
 * Draws a bean's component as a box of fixed width whose height grows with its port count. It also
 * answers the sheet's geometric questions: where each port sits, which output a press starts a
 * link from, which input a dropped link lands on, and which tooltip a point shows. The constructor
 * registers this object as a listener on the bean, so every change the bean fires calls update,
 * which asks the one GUIUpdateListener to repaint an area larger than the box. Port positions are
 * derived from getBounds on every call, so they follow the component's location.
 */
package com.norsavia.design.gui;

import com.norsavia.design.DesignAction;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignElement;
import com.norsavia.design.GAppBeanInfo;
import com.norsavia.design.TriggerInput;
import com.norsavia.design.TriggerOutput;
import com.norsavia.design.TriggerPort;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Draws a component as a box with its bean's icon, the input ports on the left edge and the
 * output ports on the right edge. A red border marks a bean whose configuration has errors, a
 * thick blue one the selection.
 */
public class DesignComponentGUI extends DesignElementGUI implements PropertyChangeListener {
    /**
     * Told of the area to repaint when the component's look changes.
     */
    @FunctionalInterface
    public interface GUIUpdateListener {
        /**
         * @param dirtyRegion the area to repaint, in sheet coordinates
         */
        void guiUpdated(Rectangle dirtyRegion);
    }

    private static final int WIDTH = 48;
    private static final int MIN_HEIGHT = 48;
    private static final int PORT_SIZE = 8;
    private static final int PORT_SPACING = 16;
    private static final int ICON_SIZE = 32;
    /** Reach of a link release left of and above the box: the sheet retries a release 20 px off. */
    private static final int DROP_MARGIN = 20;
    private final DesignComponent component;
    private final ImageIcon icon;
    /**
     * Only one listener is held; setting another replaces it, and null stops repaint requests.
     */
    private GUIUpdateListener updateListener;

    /**
     * @param component the component drawn
     */
    public DesignComponentGUI(DesignComponent component) {
        this.component = component;
        // A missing or failing BeanInfo is reported on standard error and leaves the icon null;
        // paint then draws the box without one.
        ImageIcon beanIcon = null;
        try {
            beanIcon = GAppBeanInfo.forBean(component.getGAppBean().getClass().getName()).getIcon(ICON_SIZE);
        } catch (Exception ex) {
            System.err.println("No icon for " + component.getGAppBean().getClass().getName());
        }
        icon = beanIcon;
        // Every change the bean fires, including "name", "caption" and "modified", reaches
        // propertyChange and so update.
        component.getGAppBean().addPropertyChangeListener(this);
    }

    @Override
    public DesignElement getDesignElement() {
        return component;
    }

    @Override
    public Rectangle getBounds() {
        Point p = component.getGuiLocation();
        // The height fits the longer port column, e.g. 3 ports give 3*16+8 = 56; 1 or 2 ports give
        // 24 or 40, so the minimum of 48 applies.
        int ports = Math.max(component.getGAppBean().getTriggerInputs().size(),
                             component.getGAppBean().getTriggerOutputs().size());
        return new Rectangle(p.x, p.y, WIDTH, Math.max(MIN_HEIGHT, ports * PORT_SPACING + PORT_SIZE));
    }

    /**
     * @param listener told when the look changes, or null to detach
     */
    public void setGUIUpdateListener(GUIUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Tells the update listener to repaint the component with its caption.
     */
    public void update() {
        if (updateListener != null) {
            Rectangle dirty = getBounds();
            // The area grows by 48 px on the left and right and by 32 px above and below; for
            // example, a 48 by 48 box at (100,100) becomes (52,68) and 144 by 112.
            dirty.grow(WIDTH, 2 * PORT_SPACING);
            updateListener.guiUpdated(dirty);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call comes first so the repaint that update requests sees the new selection
        // state.
        super.setSelected(selected);
        update();
    }

    /**
     * A property of the bean changed: the look may have changed.
     *
     * @param evt the change
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        update();
    }

    private ArrayList<? extends TriggerPort> portsOf(boolean inputs) {
        return inputs ? component.getGAppBean().getTriggerInputs() : component.getGAppBean().getTriggerOutputs();
    }

    /**
     * @param port a port of this component
     * @return its centre on the box edge, in sheet coordinates
     */
    public Point getPortLocation(TriggerPort port) {
        boolean input = port instanceof TriggerInput;
        ArrayList<? extends TriggerPort> ports = portsOf(input);
        Rectangle b = getBounds();
        // Ports are spread evenly: port i of n (counting from 0) sits at (i+1)*h/(n+1), so two
        // inputs on a 48 px box sit 16 and 32 px down. A port missing from the list has index -1
        // and lands on the top edge.
        return new Point(input ? b.x : b.x + b.width,
                         b.y + (ports.indexOf(port) + 1) * b.height / (ports.size() + 1));
    }

    /**
     * @param evt a left press inside the box
     * @return LINK_CHILD from the output port under the press, otherwise CLICK_COMPONENT
     */
    public DesignAction getDesignAction(MouseEvent evt) {
        Point p = evt.getPoint();
        for (TriggerOutput port : component.getGAppBean().getTriggerOutputs()) {
            Point portPoint = getPortLocation(port);
            // The hit area is centred half a port left of the port point, where the output square
            // is drawn, and reaches one port size each way; with the port at x=148, presses from
            // x=136 to 152 count.
            if (Math.abs(p.x - (portPoint.x - PORT_SIZE / 2)) <= PORT_SIZE
                && Math.abs(p.y - portPoint.y) <= PORT_SIZE) {
                // Outputs are checked in order, so where hit areas overlap the first output wins.
                return new DesignAction(DesignAction.LINK_CHILD, component, port, null, p);
            }
        }
        return new DesignAction(DesignAction.CLICK_COMPONENT, component, null, null, p);
    }

    /**
     * The left half of the box, and a margin left of it, is shared among the inputs in rows.
     *
     * @param p a point in sheet coordinates
     * @return the input port whose row holds the point, or null
     */
    public TriggerInput getTriggerInputAt(Point p) {
        ArrayList<TriggerInput> inputs = component.getGAppBean().getTriggerInputs();
        Rectangle b = getBounds();
        // A drop counts from DROP_MARGIN left of the box to its horizontal middle, and from
        // DROP_MARGIN above the box to DROP_MARGIN below it; a bean without inputs never accepts
        // one.
        if (inputs.isEmpty() || p.x < b.x - DROP_MARGIN || p.x > b.x + b.width / 2
            || p.y < b.y - DROP_MARGIN || p.y > b.y + b.height + DROP_MARGIN) {
            return null;
        }
        // The row is the point's share of the height. Points in the margins above or below give
        // rows out of range, which are clamped to the first or last input. For example, 3 inputs
        // on a 56 px box with y 20 px below the top give 20*3/56 = 1, the second input.
        int row = (p.y - b.y) * inputs.size() / b.height;
        return inputs.get(Math.max(0, Math.min(inputs.size() - 1, row)));
    }

    /**
     * @param x the x position relative to the box
     * @param y the y position relative to the box
     * @return the port under the point, or the component's name, bean class and state
     */
    public String getToolTipText(int x, int y) {
        Rectangle b = getBounds();
        for (TriggerOutput port : component.getGAppBean().getTriggerOutputs()) {
            // x and y are relative to the box while port locations are in sheet coordinates, hence
            // b.y + y. An output matches within PORT_SIZE+2 px of the right edge and within
            // PORT_SIZE vertically; inputs use the same distances from the left edge.
            if (x >= b.width - PORT_SIZE - 2 && Math.abs(b.y + y - getPortLocation(port).y) <= PORT_SIZE) {
                return "Output " + port.getName();
            }
        }
        for (TriggerInput port : component.getGAppBean().getTriggerInputs()) {
            if (x <= PORT_SIZE + 2 && Math.abs(b.y + y - getPortLocation(port).y) <= PORT_SIZE) {
                return "Input " + port.getName() + (port.getConnectedTo() != null ? " (connected)" : "");
            }
        }
        // Away from every port the tooltip names the component, its bean's simple class name and
        // its thread, and adds a note when hasErrors is true.
        return component.getName() + " (" + component.getGAppBean().getClass().getSimpleName() + ", thread "
               + component.getThreadName() + ")" + (component.hasErrors() ? " - not configured" : "");
    }

    @Override
    public void paint(JComponent sheet, Graphics2D g) {
        Rectangle b = getBounds();
        g.setColor(Color.white);
        g.fillRect(b.x, b.y, b.width, b.height);
        if (icon != null) {
            // The icon is centred; a 32 px icon in a 48 by 56 box starts 8 px from the left and 12
            // px down.
            icon.paintIcon(sheet, g, b.x + (b.width - ICON_SIZE) / 2, b.y + (b.height - ICON_SIZE) / 2);
        }
        g.setColor(Color.darkGray);
        for (boolean inputs : new boolean[] {true, false}) {
            for (TriggerPort port : portsOf(inputs)) {
                Point p = getPortLocation(port);
                // Input squares extend right from the left edge and output squares extend left
                // from the right edge, so each square lies inside the box, centred vertically on
                // its port point.
                g.fillRect(inputs ? p.x : p.x - PORT_SIZE, p.y - PORT_SIZE / 2, PORT_SIZE, PORT_SIZE);
            }
        }
        // The stroke is saved and restored so the thicker selection border does not carry over
        // into later painting with the same graphics.
        Stroke stroke = g.getStroke();
        g.setStroke(new BasicStroke(isSelected() ? 3f : 1f));
        // The selection colour takes precedence over the error colour.
        g.setColor(isSelected() ? Color.blue : component.hasErrors() ? Color.red : Color.black);
        g.drawRect(b.x, b.y, b.width, b.height);
        g.setStroke(stroke);
    }
}
