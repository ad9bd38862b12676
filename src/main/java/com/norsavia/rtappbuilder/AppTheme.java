/*
 * Loads icons from classpath folders of the form /themes/<name>/icons/. A shared theme named
 * "default" is created on first request; for example, getIcon("save.png") on it reads
 * /themes/default/icons/save.png.
 */
package com.norsavia.rtappbuilder;

import javax.swing.ImageIcon;

public class AppTheme
{
    static AppTheme currentTheme;
    
    String themeName;

    public AppTheme(String themeName)
    {
        this.themeName = themeName;
    }

    public static AppTheme getCurrentTheme()
    {
        if(currentTheme == null)
            currentTheme = new AppTheme("default");
        return currentTheme;
    }
    
    public ImageIcon getIcon(String iconName)
    {
        // getResource returns null for a missing file, and the ImageIcon URL constructor then
        // throws NullPointerException.
        return new ImageIcon(getClass().getResource("/themes/" + themeName + "/icons/" + iconName));
    }
}
