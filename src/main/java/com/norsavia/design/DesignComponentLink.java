/*
 * Joins a TriggerOutput of one component to a TriggerInput of another, refusing a self-link or an
 * input that already has a link. The four ends are public final fields, so a link never changes
 * its endpoints. The ports learn of the link only when Design.addLink, or loading, connects them.
 */
package com.norsavia.design;

import com.norsavia.design.gui.DesignComponentLinkGUI;
import com.norsavia.design.gui.DesignElementGUI;

/**
 * A link from an output port of one component to an input port of another. Design.addLink
 * connects the ports and Design.removeLink frees them.
 */
public class DesignComponentLink extends DesignElement {
    private static final long serialVersionUID = 1L;
    /** The component the link starts from. */
    public final DesignComponent fromComponent;
    /** The output port the link starts from. */
    public final TriggerOutput outPort;
    /** The component the link leads to. */
    public final DesignComponent toComponent;
    /** The input port the link leads to. */
    public final TriggerInput inPort;

    /**
     * @param fromComponent the component the link starts from
     * @param outPort its output port
     * @param toComponent the component the link leads to
     * @param inPort its input port
     * @throws InvalidDesignArgument when the link would join a component to itself or the input
     *         port is already connected
     */
    public DesignComponentLink(DesignComponent fromComponent, TriggerOutput outPort,
                               DesignComponent toComponent, TriggerInput inPort) throws InvalidDesignArgument {
        // Components are compared by identity, so two distinct components may be linked even if
        // their names are equal.
        if (fromComponent == toComponent) {
            throw new InvalidDesignArgument("A component cannot be linked to itself.");
        }
        // Only the input port is checked, and building a link connects nothing. So two links built
        // for the same free input both pass until one of them is added.
        if (inPort.getConnectedTo() != null) {
            throw new InvalidDesignArgument("The input " + inPort.getName() + " of "
                                            + toComponent.getName() + " is already connected.");
        }
        // The fields are assigned only after both checks pass.
        this.fromComponent = fromComponent;
        this.outPort = outPort;
        this.toComponent = toComponent;
        this.inPort = inPort;
    }

    /**
     * @return the component the link starts from
     */
    public DesignComponent getFromComponent() {
        return fromComponent;
    }

    /**
     * @return the component the link leads to
     */
    public DesignComponent getToComponent() {
        return toComponent;
    }

    /**
     * @return both ends and ports, e.g. "Start1.out->Stop1.in", as execution paths name links
     */
    public String getLinkInfoString() {
        // Names are read when this is called, so the string follows later bean renames.
        return fromComponent.getName() + "." + outPort.getName() + "->"
               + toComponent.getName() + "." + inPort.getName();
    }

    @Override
    protected DesignElementGUI createGUI() {
        return new DesignComponentLinkGUI(this);
    }
}
