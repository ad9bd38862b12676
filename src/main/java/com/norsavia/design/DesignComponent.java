/*
 * Wraps a bean created by reflection from its class name, binds each of the bean's trigger ports
 * back to this component, and keeps the name of the thread that runs it. The bean and thread name
 * are saved. The configuration check result lives in two transient flags that Design.revalidate
 * fills through checkConfiguration.
 */
package com.norsavia.design;

import com.norsavia.design.gui.DesignComponentGUI;
import com.norsavia.design.gui.DesignElementGUI;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * A bean placed on a design sheet. Whether its configuration holds errors is found by
 * Design.revalidate and is not saved.
 */
public class DesignComponent extends DesignElement {
    private static final long serialVersionUID = 1L;
    private final GAppBean bean;
    private final String threadName;
    /**
     * Both flags come back false after loading, so isConfigurationChecked separates an unchecked
     * component from one that passed.
     */
    private transient boolean configurationChecked;
    private transient boolean errors;

    /**
     * Makes a new bean of the given class.
     *
     * @param beanClassName the bean class, a GAppBean with a public no-argument constructor
     * @param uniqueName the bean name, unique in the design
     * @param threadName the thread that runs the component
     * @throws Exception when the bean cannot be made or the name is refused
     */
    public DesignComponent(String beanClassName, String uniqueName, String threadName) throws Exception {
        // Any failure throws from here as an Exception: a missing class, no usable no-argument
        // constructor, or a class that is not a GAppBean.
        bean = (GAppBean)Class.forName(beanClassName).getDeclaredConstructor().newInstance();
        // The name is set before the ports are bound, so a refused name stops construction early.
        bean.setName(uniqueName);
        this.threadName = threadName;
        // Inputs and outputs are bound alike, so every port can report which component owns it.
        ArrayList<TriggerPort> ports = new ArrayList<>(bean.getTriggerInputs());
        ports.addAll(bean.getTriggerOutputs());
        for (TriggerPort port : ports) {
            port.setComponent(this);
        }
    }

    /**
     * @return the bean
     */
    public GAppBean getGAppBean() {
        return bean;
    }

    /**
     * @return the bean name
     */
    public String getName() {
        return bean.getName();
    }

    /**
     * @return the thread that runs the component
     */
    public String getThreadName() {
        return threadName;
    }

    /**
     * @return a new rectangle of the component's box on the sheet
     */
    public Rectangle getGuiBounds() {
        return getGUI().getBounds();
    }

    /**
     * @return true when the last check found the bean not configured
     */
    public boolean hasErrors() {
        return errors;
    }

    /**
     * @return true once the configuration has been checked since loading
     */
    public boolean isConfigurationChecked() {
        return configurationChecked;
    }

    void checkConfiguration() {
        // Only the bean's isConfigured decides the result, and each check overwrites the previous
        // one.
        errors = !bean.isConfigured();
        configurationChecked = true;
    }

    @Override
    public String[] getSearchKeywords() {
        // Three keywords: the bean name, its caption and its simple class name.
        return new String[] {getName(), bean.getCaption(), bean.getClass().getSimpleName()};
    }

    @Override
    protected DesignElementGUI createGUI() {
        return new DesignComponentGUI(this);
    }
}
