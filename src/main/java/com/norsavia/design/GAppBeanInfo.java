/*
 * Describes a bean for the toolbox with a tooltip, a product id and a generated icon. forBean
 * finds the description by reflection: it appends "BeanInfo" to the bean's class name, calls that
 * class's no-argument constructor and casts the result to this type. getIcon draws a new image on
 * every call and does not cache it.
 */
package com.norsavia.design;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Describes a bean for the toolbox. A bean class X has its description in the class XBeanInfo,
 * a subclass with a public no-argument constructor.
 */
public class GAppBeanInfo {
    private final String tooltip;
    private final int supportedProduct;

    /**
     * @param tooltip the text shown over the bean's toolbox item
     * @param supportedProduct the product id the bean belongs to, 0 for every product
     */
    public GAppBeanInfo(String tooltip, int supportedProduct) {
        this.tooltip = tooltip;
        this.supportedProduct = supportedProduct;
    }

    /**
     * Loads the description of a bean class.
     *
     * @param beanClassName the bean class name
     * @return a new instance of the bean's BeanInfo class
     * @throws Exception when that class is missing or cannot be made
     */
    public static GAppBeanInfo forBean(String beanClassName) throws Exception {
        // Every failure reaches the caller as an exception: a missing class, a constructor that is
        // missing, inaccessible or throws, or a class of another type (ClassCastException).
        // DesignComponentGUI catches it and then draws no icon.
        return (GAppBeanInfo)Class.forName(beanClassName + "BeanInfo").getDeclaredConstructor().newInstance();
    }

    /**
     * @return the product id the bean belongs to, 0 for every product
     */
    public int getSupportedProduct() {
        return supportedProduct;
    }

    /**
     * @return the text shown over the bean's toolbox item
     */
    public String getBeanTooltip() {
        return tooltip;
    }

    /**
     * Draws the bean's icon: a plain placeholder square with the tooltip's first letter.
     *
     * @param size the width and height in pixels
     * @return the icon
     */
    public ImageIcon getIcon(int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(90, 120, 170));
        // The rounded square is inset by one pixel and its corner arcs are a quarter of the size;
        // for example, size 32 gives a 30 by 30 square with arcs of 8.
        g.fillRoundRect(1, 1, size - 2, size - 2, size / 4, size / 4);
        g.setColor(Color.white);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size * 2 / 3));
        // An empty tooltip gives an empty letter, so only the square is drawn.
        String letter = tooltip.isEmpty() ? "" : tooltip.substring(0, 1);
        // Centres the letter: x comes from its measured width, and y places the baseline (ascent
        // minus descent) / 2 below the middle of the square.
        g.drawString(letter, (size - g.getFontMetrics().stringWidth(letter)) / 2,
                     (size + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
        g.dispose();
        return new ImageIcon(img);
    }
}
