/*
 * Base bean holding a checked name, a caption, the port and variable lists that subclass
 * constructors fill, and a PropertyChangeSupport created on first use. Setters store the new value
 * and then fire a change for it, which is how listeners such as the component drawing learn to
 * repaint. The support and the update flags are transient, so a loaded bean has no listeners and
 * is in no update until listeners are added again. modified() fires a "modified" event at once, or
 * between prePropertiesUpdate and postPropertiesUpdate it holds back and fires a single event at
 * the end.
 */
package com.norsavia.design;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of the beans placed as components in a design. A bean has a unique name, an optional
 * caption, its trigger ports and its design variables. Listeners are not saved with the bean.
 */
public abstract class GAppBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String caption;
    /**
     * The getters return these lists themselves, so a caller that adds or removes entries changes
     * the bean.
     */
    private final ArrayList<TriggerInput> triggerInputs = new ArrayList<>();
    private final ArrayList<TriggerOutput> triggerOutputs = new ArrayList<>();
    private final ArrayList<DesignVariable> designVariables = new ArrayList<>();
    /**
     * Created on first use by getChanges; transient, so listeners are never written with the bean
     * and the field is null again after deserialization.
     */
    private transient PropertyChangeSupport changes;
    /**
     * Flags that hold back modified(); transient, so both are false on a freshly loaded bean.
     */
    private transient boolean updating;
    private transient boolean modifiedWhileUpdating;

    /**
     * @return the bean name
     */
    public String getName() {
        return name;
    }

    /**
     * Renames the bean and tells the "name" listeners.
     *
     * @param name letters, digits and underscores, not starting with a digit
     * @throws InvalidDesignArgument when the name is not of that form
     */
    public void setName(String name) throws InvalidDesignArgument {
        // The pattern must match the whole string, so "_a1" passes while "1a", "a-b" and an empty
        // name fail; null is tested first because matches would throw on it.
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new InvalidDesignArgument("Invalid name \"" + name
                    + "\": use letters, digits and underscores, not starting with a digit.");
        }
        // The old name goes into the event; PropertyChangeSupport fires nothing when old and new
        // are equal and non-null, so renaming to the same name notifies no one.
        String old = this.name;
        this.name = name;
        firePropertyChange("name", old, name);
    }

    /**
     * @return the caption shown under the component, or null
     */
    public String getCaption() {
        return caption;
    }

    /**
     * @param caption the caption shown under the component, or null
     */
    public void setCaption(String caption) {
        // Unlike the name, the caption is not checked; null is stored as it is.
        String old = this.caption;
        this.caption = caption;
        firePropertyChange("caption", old, caption);
    }

    /**
     * @return the input ports, in display order
     */
    public ArrayList<TriggerInput> getTriggerInputs() {
        return triggerInputs;
    }

    /**
     * @return the output ports, in display order
     */
    public ArrayList<TriggerOutput> getTriggerOutputs() {
        return triggerOutputs;
    }

    /**
     * @return the variables the bean offers
     */
    public ArrayList<DesignVariable> getDesignVariables() {
        return designVariables;
    }

    /**
     * Adds an input port; called by subclasses while they are constructed.
     *
     * @param portName the port name
     */
    protected void addTriggerInput(String portName) {
        // Ports are appended, so the order of these calls in a subclass constructor is the order
        // in which DesignComponentGUI spreads the ports down the box edge.
        triggerInputs.add(new TriggerInput(portName));
    }

    /**
     * Adds an output port; called by subclasses while they are constructed.
     *
     * @param portName the port name
     */
    protected void addTriggerOutput(String portName) {
        triggerOutputs.add(new TriggerOutput(portName));
    }

    /**
     * Adds a variable; called by subclasses while they are constructed.
     *
     * @param variableName the variable name
     * @param type the type of its value
     */
    protected void addDesignVariable(String variableName, Class<?> type) {
        // The new variable records this bean as its owner.
        designVariables.add(new DesignVariable(this, variableName, type));
    }

    /**
     * @param propertyName the property to listen to
     * @param listener the listener
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getChanges().addPropertyChangeListener(propertyName, listener);
    }

    /**
     * @param listener a listener to every property
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getChanges().addPropertyChangeListener(listener);
    }

    /**
     * @param propertyName the property listened to
     * @param listener the listener to drop
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getChanges().removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Tells the listeners of a property change.
     *
     * @param propertyName the property
     * @param oldValue its old value
     * @param newValue its new value
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Goes through getChanges, so firing before any listener was added only creates the
        // support and notifies nobody.
        getChanges().firePropertyChange(propertyName, oldValue, newValue);
    }

    private PropertyChangeSupport getChanges() {
        // Creating the support lazily also restores it after deserialization, when the transient
        // field is null.
        if (changes == null) {
            changes = new PropertyChangeSupport(this);
        }
        return changes;
    }

    /**
     * Starts an update of several properties: a modification is announced once, at its end.
     */
    public void prePropertiesUpdate() {
        updating = true;
    }

    /**
     * Announces that the properties changed, as a "modified" property change; during an update
     * the announcement waits for postPropertiesUpdate.
     */
    public void modified() {
        // During an update only a flag is set, so several modified calls collapse into one event.
        if (updating) {
            modifiedWhileUpdating = true;
        } else {
            // The old value is null, so the event is never dropped as unchanged; the new value is
            // the bean name.
            firePropertyChange("modified", null, name);
        }
    }

    /**
     * Ends an update begun by prePropertiesUpdate and announces a modification made during it.
     */
    public void postPropertiesUpdate() {
        // updating is cleared before modified is called so that the call fires instead of setting
        // the flag again. Updates do not nest: two prePropertiesUpdate calls are ended by a single
        // postPropertiesUpdate.
        updating = false;
        if (modifiedWhileUpdating) {
            // The flag is cleared first so the next update starts clean.
            modifiedWhileUpdating = false;
            modified();
        }
    }

    /**
     * @return true when the bean has what it needs to run; subclasses check their properties
     */
    public boolean isConfigured() {
        return true;
    }

    /**
     * @return lines describing the bean's configuration for the printed report; none by default
     */
    public String[] getConfigurationReport() {
        return new String[0];
    }
}
