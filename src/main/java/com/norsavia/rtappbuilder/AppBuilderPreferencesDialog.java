/*
 * Modal dialog that edits four AppBuilder settings: the auto-save interval, the live-execution
 * highlight colour, the alignment grid size and the modern toolbox layout flag. The constructor
 * builds the form, centres it and loads the builder's current values into the controls. Only OK
 * writes the values back to the builder; Cancel and closing the window just dispose the dialog.
 * The colour button's own background holds the chosen colour until OK reads it.
 */
package com.norsavia.rtappbuilder;

import com.norsavia.utils.ui.GuiUtilities;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;

public class AppBuilderPreferencesDialog extends javax.swing.JDialog
{
    /**
     * Window owner of this dialog, and both the source and the target of every setting shown here.
     */
    AppBuilder builder;
    /**
     * Creates new form AppBuilderPreferencesDialog
     */
    public AppBuilderPreferencesDialog(AppBuilder builder)
    {
        // The builder is the owner window; true makes the dialog modal, so showing it blocks its
        // owner until it closes.
        super(builder, true);
        this.builder = builder;
        // The form must be built first, because every control field is null until initComponents
        // runs.
        initComponents();
        GuiUtilities.placeItAtTheCenterOfTheScreen(this);
        autoSaveTF.setText("" + builder.getAutoSaveInterval());
        // With the content area left unfilled and the button opaque, the button paints its
        // background, so it shows the current colour as a swatch.
        execHighlightColorButton.setContentAreaFilled(false);
        execHighlightColorButton.setOpaque(true);
        execHighlightColorButton.setBackground(builder.getExecPathHighlightColor());
        
        //Set grid size spinner
        gridSizeSpinner.setValue(builder.getAlignGridSize());
        // Every control now shows the builder's current value; nothing reaches the builder unless
        // OK is pressed.
        useModernToolboxCB.setSelected(builder.isModernLayoutForToolbox());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        autoSaveTF = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        execHighlightColorButton = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        gridSizeSpinner = new javax.swing.JSpinner();
        useModernToolboxCB = new javax.swing.JCheckBox();

        // Both the dispose-on-close default and the windowClosing listener end in closing the
        // dialog, and neither saves anything.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Button and label texts come from this bundle; getString throws MissingResourceException
        // if a key is absent.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/norsavia/rtappbuilder/messages"); // NOI18N
        okButton.setText(bundle.getString("ok")); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(bundle.getString("cancel")); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jLabel1.setText(bundle.getString("autosaveinterval")); // NOI18N

        jLabel2.setText(bundle.getString("liveexecutinghighlightcolor")); // NOI18N

        execHighlightColorButton.setText(bundle.getString("pickcolor")); // NOI18N
        execHighlightColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                execHighlightColorButtonActionPerformed(evt);
            }
        });

        jLabel3.setText(bundle.getString("gridsizeforalignment")); // NOI18N

        // Initial value 10, minimum 5, maximum 500, step 5; the constructor then replaces the
        // initial value with the builder's grid size.
        gridSizeSpinner.setModel(new javax.swing.SpinnerNumberModel(10, 5, 500, 5));

        useModernToolboxCB.setText(bundle.getString("usemodernlayoutfortoolbox")); // NOI18N
        // The action command is set to the same localised label text.
        useModernToolboxCB.setActionCommand(bundle.getString("usemodernlayoutfortoolbox")); // NOI18N

        // Labels sit in one column and their controls in a second column that starts at 190 and
        // widens with the dialog. The checkbox spans the full row, and OK and Cancel sit at the
        // bottom right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, 67, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(execHighlightColorButton, javax.swing.GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
                            .addComponent(autoSaveTF, javax.swing.GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
                            .addComponent(gridSizeSpinner, javax.swing.GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(useModernToolboxCB)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // OK and Cancel are forced to the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});

        // Each label shares a baseline with its control, and a stretchable gap above the buttons
        // pushes them to the bottom as the dialog grows taller.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(autoSaveTF, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(execHighlightColorButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(gridSizeSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(useModernToolboxCB)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );

        // The window is sized to the preferred size of the layout.
        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        try
        {
            // parseInt throws NumberFormatException for empty text, non-digits or values outside
            // int range. The catch below also covers any exception thrown by setAutoSaveInterval.
            int interval = Integer.parseInt(autoSaveTF.getText());
            // A negative entry becomes 60, for example "-5" is saved as 60; zero is passed through
            // unchanged.
            if(interval < 0)
                interval = 60;
            builder.setAutoSaveInterval(interval);
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(this, LocaleData.getMessage("invalidautosaveinterval"), LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
            // The dialog stays open, and because the interval is handled first, none of the other
            // settings is applied on this failure; for example "abc" only shows the error.
            return;
        }
        
        // The colour is read back from the button background, where the colour chooser stored it.
        builder.setExecPathHighlightColor(execHighlightColorButton.getBackground());
        // The cast to Integer works because the spinner model was built from int values, so its
        // value is an Integer.
        builder.setAlignGridSize((Integer)gridSizeSpinner.getValue());
        builder.setModernLayoutForToolbox(useModernToolboxCB.isSelected());
        doClose();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        
        // Cancel writes nothing back, so a colour picked in the chooser is dropped along with the
        // dialog.
        doClose();
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt)
    {
        
        doClose();
    }

    private void execHighlightColorButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        Color selectedColor = null;
        // showDialog opens on the current swatch colour and returns null when the chooser is
        // cancelled, which leaves the swatch unchanged.
        if((selectedColor = JColorChooser.showDialog(this, LocaleData.getMessage("chooseliveexecutionhighlightcolor"), execHighlightColorButton.getBackground())) != null)
        {
            execHighlightColorButton.setBackground(selectedColor);
        }
    }

    private void doClose()
    {
        // Hiding the dialog ends the modal block in the owner, and dispose releases the window's
        // native resources.
        setVisible(false);
        dispose();
    }
    private javax.swing.JTextField autoSaveTF;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton execHighlightColorButton;
    private javax.swing.JSpinner gridSizeSpinner;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JButton okButton;
    private javax.swing.JCheckBox useModernToolboxCB;
}
