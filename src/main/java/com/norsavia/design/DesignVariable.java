/*
 * An immutable record of a variable a bean exposes: the owning bean, the name and the value type,
 * all fixed in the constructor.
 */
package com.norsavia.design;

import java.io.Serializable;

/**
 * A variable a bean offers to the rest of the application.
 */
public class DesignVariable implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A serialized field, so the owning bean is written along with the variable;
     * GAppBean.addDesignVariable passes the bean itself here.
     */
    private final GAppBean owner;
    private final String name;
    private final Class<?> type;

    /**
     * @param owner the bean holding the variable
     * @param name the variable name
     * @param type the type of its value
     */
    public DesignVariable(GAppBean owner, String name, Class<?> type) {
        this.owner = owner;
        this.name = name;
        this.type = type;
    }

    /**
     * @return the bean holding the variable
     */
    public GAppBean getOwner() {
        return owner;
    }

    /**
     * @return the variable name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the type of its value
     */
    public Class<?> getType() {
        return type;
    }
}
