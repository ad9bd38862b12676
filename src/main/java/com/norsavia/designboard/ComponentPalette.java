/*
 * Builds one tab per category through addJFSBeans, with an icon button for each loadable bean
 * class. A button's listener reads the editor field when clicked and passes the class name to
 * editor.addComponent. So setDesignEditor may be called before or after tabs are added, and clicks
 * before any editor is set do nothing.
 */
package com.norsavia.designboard;

import com.norsavia.design.GAppBeanInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The classic toolbox: one tab per category, each holding a row of bean buttons. Clicking a
 * button arms the active sheet of the design editor to place that bean.
 */
@SuppressWarnings("serial")
public class ComponentPalette extends JPanel {
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private DesignEditor editor;

    /**
     * An empty palette.
     */
    public ComponentPalette() {
        super(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Adds a category tab with a button for each bean whose BeanInfo loads; the others are
     * skipped with a message on System.err. A category with no such bean adds no tab.
     *
     * @param category the tab title
     * @param beanClassNames the bean class names
     */
    public void addJFSBeans(String category, String[] beanClassNames) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        for (String name : beanClassNames) {
            GAppBeanInfo info;
            try {
                info = GAppBeanInfo.forBean(name);
            } catch (Exception | LinkageError ex) {
                System.err.println("Component not available: " + name);
                continue;
            }
            JButton button = new JButton(info.getIcon(24));
            button.setToolTipText(info.getBeanTooltip());
            button.setMargin(new Insets(2, 2, 2, 2));
            // The button does not take keyboard focus, so clicking it leaves focus where it was.
            button.setFocusable(false);
            button.addActionListener(e -> {
                if (editor != null) {
                    editor.addComponent(name);
                }
            });
            row.add(button);
        }
        // A category where every bean was skipped gets no empty tab.
        if (row.getComponentCount() > 0) {
            tabbedPane.addTab(category, row);
        }
    }

    /**
     * @param editor the editor a clicked bean is added to
     */
    public void setDesignEditor(DesignEditor editor) {
        this.editor = editor;
    }
}
