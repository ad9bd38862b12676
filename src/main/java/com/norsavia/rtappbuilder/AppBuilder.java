package com.norsavia.rtappbuilder;

import com.norsavia.common.PlatformSettings;
import com.norsavia.design.Design;
import com.norsavia.design.DesignChangeEvent;
import com.norsavia.design.DesignComponent;
import com.norsavia.design.DesignSheet;
import com.norsavia.design.GAppBeanInfo;
import com.norsavia.design.gui.DesignVariableChooser;
import com.norsavia.design.gui.GAppPropertiesDialog;
import com.norsavia.design.runtime.IAppExecutionPathListener;
import com.norsavia.design.runtime.IAppRealtimeDataListener;
import com.norsavia.design.runtime.IAppRemoteInterface;
import com.norsavia.design.runtime.RuntimeApp;
import com.norsavia.design.runtime.ThreadExecutionPath;
import com.norsavia.designboard.ComponentPalette;
import com.norsavia.designboard.DesignEditor;
import com.norsavia.designboard.FindDialog;
import com.norsavia.designboard.undo.DesignUndoManager;
import com.norsavia.memdb.client.GriffinMemDBConnectionPool;
import com.norsavia.memdb.client.LicenseInfo;
import com.norsavia.processmanager.client.ProcessManagerInterface;
import com.norsavia.processmanager.server.ApplicationInfo;
import com.norsavia.utils.file.FileUtils;
import com.norsavia.utils.ui.ExtFileChooser;
import com.norsavia.utils.ui.GFrame;
import com.norsavia.utils.ui.GuiUtilities;
import com.norsavia.utils.ui.TaskProgressDialog;
import com.norsavia.utils.ui.palette.PaletteItem;
import com.norsavia.utils.ui.palette.PalettePanel;
import com.norsavia.versioning.AppVersionHistory;
import com.norsavia.versioning.AppVersionHistoryViewer;
import com.norsavia.versioning.VersionInfoDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public class AppBuilder extends GFrame implements PropertyChangeListener, ActionListener,
        IAppExecutionPathListener, IAppRealtimeDataListener {

  /**
   * These are preference keys and config file names. Renaming a key makes previously stored user
   * values unreachable.
   */
  private static String GAPP_FILE_EXT = "gapp";
  private static String GAPP_FILE_EXT_DESC = "Griffin Application";
  private static String LAST_WORK_DIR = "LastWorkDir";
  private static String LAST_APP_LOC_X = "LastAppLocX";
  private static String LAST_APP_LOC_Y = "LastAppLocY";
  private static String LAST_APP_WIDTH = "LastAppWidth";
  private static String LAST_APP_HEIGHT = "LastAppHeight";
  private static String AUTO_SAVE_INTERVAL = "AutoSaveInterval";
  private static String LINK_EXEC_HIGHLIGH_COLOR_KEY = "LinkExecHighlighColor";
  private static String ALIGN_GRID_SIZE = "AlignGridSize";
  private static String APPBUILDER_STD_TOOLBAR_CFG_FILE = "appbuilderstd.cfg";
  private static String APPBUILDER_CUSTOM_TOOLBAR_CFG_FILE = "appbuildercustom.cfg";
  private static String LAST_TOOLBOX_SPLIT_POSITION_X = "LastToolboxSplitPositionX";
  private static String LAST_TOOLBOX_COLLAPSED = "LastToolboxCollapsed";
  private static String USE_MODERN_TOOLBOX_LAYOUT = "UseModernToolboxLayout";

  JMenuBar builderMenuBar;
  JToolBar builderToolBar;
  DesignEditor designEditor;
  // palette used by the modern toolbox layout
  PalettePanel gappComponentPalette;
  // Code to keep the ComponentPallete using JFS beans
  ComponentPalette classicGappComponentPalette;
  transient AppBuilderPreferences preferences;

  JLabel statusLabel;
  Timer autoSaveTimer;

  // split pane holding the modern toolbox and the design editor
  JSplitPane centerSplitPane;
  /**
   * This is the divider position the toolbox listener compares new positions against.
   */
  int lastDividerPosition;

  transient LicenseInfo license;
  JPanel classicCenterPanel;

  /**
   * Default constructor
   */
  public AppBuilder() {
    // Exit when the license is expired or of a type that is not allowed
    try {
      license = GriffinMemDBConnectionPool.getInstance().getConnection().getLicenseInfo();
      // The license is checked before any UI is built. Any failure to obtain the license also ends
      // the process with status 1, so no frame exists without a readable license.
      if(license.isExpired() || (license.getLicenseType() == 2)) {
        System.exit(1);
      }
    } catch(Exception ex) {
      System.exit(1);
    }
    try {
      // Load the user preferences
      preferences = new AppBuilderPreferences();

      //Initialize the tooltip manager
      ToolTipManager.sharedInstance().setInitialDelay(100);
      ToolTipManager.sharedInstance().setEnabled(true);

      createMenuAndToolBar();
      setJMenuBar(builderMenuBar);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(builderToolBar, BorderLayout.NORTH);
      designEditor = new DesignEditor(license);
      // The listener is registered before any design is set, so every later setDesign refreshes
      // the menus and toolbar through propertyChange.
      designEditor.addPropertyChangeListener("design", this);

      // Load the element palette with data from the toolbar configuration files
      if(preferences.getBoolean(USE_MODERN_TOOLBOX_LAYOUT, false)) {
        setupModernToolbox();
      } else {
        setupClassicToolbox();
      }

      // status label shown at the bottom of the frame
      statusLabel = new JLabel();
      statusLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN, 24));
      getContentPane().add(statusLabel, BorderLayout.SOUTH);
      designEditor.setStatusLabel(statusLabel);

      // Size the AppBuilder interface
      GuiUtilities.resizeComponentToScreenSize(this, 0.2f);
      GuiUtilities.placeItAtTheCenterOfTheScreen(this);
      // The frame is first sized and centered, and stored values then override it. On first run
      // the centered defaults remain.
      Point newLoc = getLocation();
      newLoc.x = preferences.getInt(LAST_APP_LOC_X, newLoc.x);
      newLoc.y = preferences.getInt(LAST_APP_LOC_Y, newLoc.y);
      setLocation(newLoc);

      Dimension size = getSize();
      size.height = preferences.getInt(LAST_APP_HEIGHT, size.height);
      size.width = preferences.getInt(LAST_APP_WIDTH, size.width);
      setSize(size);

      // code for undo/redo feature
      designEditor.getUndoManager().addActionListener(evt -> updateUndoMenus());

      // Position and size are stored on every move and resize. They are flushed when the frame
      // closes.
      addComponentListener(new ComponentAdapter() {

                  /**
                   * componentMoved
                   *
                   * @param evt ComponentEvent
                   */
                  public void componentMoved(ComponentEvent evt) {
                    Point loc = getLocation();
                    preferences.putInt(LAST_APP_LOC_X, loc.x);
                    preferences.putInt(LAST_APP_LOC_Y, loc.y);
                  }

          /**
           * componentResized
           *
           * @param evt ComponentEvent
           */
          public void componentResized(ComponentEvent evt) {

            Dimension size = getSize();
            preferences.putInt(LAST_APP_HEIGHT, size.height);
            preferences.putInt(LAST_APP_WIDTH, size.width);
          }
        });

      // code to handle the closing of the main program
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter(){
        @Override
        public void windowClosing(WindowEvent evt) {
          close();
        }
      });

      // Autosave runs from construction on, using the stored interval.
      resetAutoSaveTimer();

    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this, ex, LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace(System.err);
    }
    // Code to set the application icons
    try {
      ArrayList<Image> frameIcons = new ArrayList<>();
      frameIcons.add(ImageIO.read(this.getClass().getResource("/com/norsavia/rtappbuilder/griffin-app16.png")));
      frameIcons.add(ImageIO.read(this.getClass().getResource("/com/norsavia/rtappbuilder/griffin-app24.png")));
      frameIcons.add(ImageIO.read(this.getClass().getResource("/com/norsavia/rtappbuilder/griffin-app32.png")));
      frameIcons.add(ImageIO.read(this.getClass().getResource("/com/norsavia/rtappbuilder/griffin-app48.png")));
      setIconImages(frameIcons);
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

  /**
   * Load the gapp and the java beans named in it reading the data from a configuration file
   * @param confFile File that contains the fsj components that make up the Gapp
   */
  private void loadComponentPalette(PalettePanel palette, File confFile) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
    int product = LicenseInfo.getLicenseInfo().getProductId();
    if (confFile.exists()) {
      try (BufferedReader reader = new BufferedReader(new FileReader(confFile))) {
        String line;
        String category = null;
        ArrayList<PaletteItem> components = new ArrayList<>();
        while ((line = reader.readLine()) != null) {
          // The file format is a category name line, then "{", one bean class name per line, then
          // "}". Blank lines and lines starting with '#' are ignored, and surrounding whitespace
          // is trimmed.
          if (!line.trim().equals("") && !line.trim().startsWith("#")) {
            if (category == null) {
              category = line.trim();
            } else if (line.trim().equals("{")){
              continue;
            } else if (line.trim().equals("}")) {
              // A category with no loadable beans is not added. A category not closed by "}"
              // before end of file is never added.
              if (!components.isEmpty()) {
                palette.addPaletteCategory(category, components.toArray(new PaletteItem[components.size()]));
              }
              category = null;
              components.clear();
            } else {
              try {
                String beanClassName = line.trim();
                boolean enabled = true;
                // The palette loads the companion BeanInfo class, e.g.
                // "com.norsavia.components.start.Start" becomes
                // "com.norsavia.components.start.StartBeanInfo". It must be a
                // GAppBeanInfo with a public no-argument constructor.
                Class cls = Class.forName(beanClassName + "BeanInfo");
                GAppBeanInfo beanInfo = (GAppBeanInfo)cls.newInstance();
                // A bean is listed only when its supported product equals this installation's
                // product id or is 0.
                if((beanInfo.getSupportedProduct() == product) || (beanInfo.getSupportedProduct() == 0)) {
                  // The item label is empty, so the palette shows only the 24 px icon and tooltip.
                  // The bean class name travels in the item data and is passed to
                  // designEditor.addComponent.
                  PaletteItem item = new PaletteItem("", beanInfo.getBeanTooltip(), beanInfo.getIcon(24), enabled);
                  item.setData(beanClassName);
                  components.add(item);
                }
              } catch (Exception x) {
                System.err.println("Error loading component: ");
                x.printStackTrace(System.err);
              }
            }
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace(System.err);
      }
    }
  }

  /**
   * Load the gapp and the java beans named in it, reading the data from a configuration file
   * @param confFile File that contains the fsj components that make up the Gapp
   */
  private void loadComponentPalette(ComponentPalette palette, File confFile) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
    if (confFile.exists()) {
      try (BufferedReader reader = new BufferedReader(new FileReader(confFile))) {
        String line;
        String category = null;
        ArrayList<String> components = new ArrayList<>();
        while ((line = reader.readLine()) != null) {
          if (!line.trim().equals("") && !line.trim().startsWith("#")) {
            if (category == null) {
              category = line.trim();
            } else if (line.trim().equals("{")){
              continue;
            } else if (line.trim().equals("}")) {
              // Here, unlike the modern palette, names are passed without loading their classes,
              // so no product filtering or class check happens at this point.
              if (components.size() > 0) {
                palette.addJFSBeans(category, components.toArray(new String[components.size()]));
              }
              category = null;
              components.clear();
            } else {
              components.add(line.trim());
            }
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace(System.err);
      }
    }
  }

  /**
   * Save the standard components configfile
   */
  private void saveStdComponents(File cfgFile) throws IOException {
    BufferedWriter writer = new BufferedWriter(new FileWriter(cfgFile));
    writer.write("# Griffin standard toolbar components are listed in this file");
    writer.newLine();
    writer.write("# Add custom components to " + APPBUILDER_CUSTOM_TOOLBAR_CFG_FILE);
    writer.newLine();
    writer.write("# This file gets overwriten when the software is updated.");
    writer.newLine();
    writer.write("General");
    writer.newLine();
    writer.write("{");
    writer.newLine();
    writer.write("com.norsavia.components.start.Start"); // Start
    writer.newLine();
    writer.write("com.norsavia.components.functionstart.FunctionStart"); // Function Start
    writer.newLine();
    writer.write("com.norsavia.components.callfunction.CallFunction"); // Call Function
    writer.newLine();
    writer.write("com.norsavia.components.repeater.Repeater"); // Sequential Loop
    writer.newLine();
    writer.write("com.norsavia.components.ifcondition.IfCondition"); // Conditional Branch
    writer.newLine();
    writer.write("com.norsavia.components.checklist.CheckList");
    writer.newLine();
    writer.write("com.norsavia.components.switchbranch.SwitchBranch"); // Switch
    writer.newLine();
    writer.write("com.norsavia.components.branchtwo.BranchTwo"); // Fork
    writer.newLine();
    writer.write("com.norsavia.components.mergetwo.MergeTwo"); // MergeTwo
    writer.newLine();
    writer.write("com.norsavia.components.pythoncall.PythonCall"); // PythonCall
    writer.newLine();
    writer.write("com.norsavia.components.javacall.JavaCall"); // JavaCall
    writer.newLine();
    writer.write("com.norsavia.components.delay.TimeDelay"); // Time Delay
    writer.newLine();
    writer.write("com.norsavia.components.triggerthread.TriggerThread"); // Trigger Thread
    writer.newLine();
    writer.write("com.norsavia.components.logmessage.LogMessage"); // LogMessage
    writer.newLine();
    writer.write("com.norsavia.components.http.Http"); // HTTP
    writer.newLine();
    writer.write("com.norsavia.components.captureimage.CaptureImage"); // CaptureImage
    writer.newLine();
    writer.write("com.norsavia.components.report.Report"); // Report
    writer.newLine();
    writer.write("com.norsavia.components.sendmail.SendMail"); // Send Email
    writer.newLine();
    writer.write("com.norsavia.components.readmail.ReadMail"); // ReadMail
    writer.newLine();
    writer.write("com.norsavia.components.teams.Teams"); // Teams
    writer.newLine();
    writer.write("com.norsavia.components.weather.Weather"); // Weather
    writer.newLine();
    writer.write("com.norsavia.components.jumpto.JumpTo"); // JumpTo
    writer.newLine();
    writer.write("com.norsavia.components.stop.Stop"); // Stop
    writer.newLine();
    writer.write("}");
    writer.newLine();
    writer.write("Data");
    writer.newLine();
    writer.write("{");
    writer.newLine();
    writer.write("com.norsavia.components.datetime.DateTime"); // DateTime
    writer.newLine();
    writer.write("com.norsavia.components.numberarray.NumberArray"); // NumberArray
    writer.newLine();
    writer.write("com.norsavia.components.constants.Constants"); // Constants
    writer.newLine();
    writer.write("com.norsavia.components.stringarray.StringArray"); // StringArray
    writer.newLine();
    writer.write("com.norsavia.components.stringconstants.StringConstants"); // String Constants
    writer.newLine();
    writer.write("com.norsavia.components.matrix.Matrix"); // DoubleMatrix
    writer.newLine();
    writer.write("com.norsavia.components.mixedmatrix.MixedMatrix"); // ObjectMatrix
    writer.newLine();
    writer.write("com.norsavia.components.filteredmatrix.FilteredMatrix"); // FilteredMatrix
    writer.newLine();
    writer.write("com.norsavia.components.fifomatrix.FifoMatrix"); // FifoMatrix
    writer.newLine();
    writer.write("com.norsavia.components.mixedfifomatrix.MixedFifoMatrix"); // MixedFifoMatrix
    writer.newLine();
    writer.write("com.norsavia.components.fifoarray.FifoArray"); // FifoArray
    writer.newLine();
    writer.write("com.norsavia.components.datain.DataIn"); // DataIn
    writer.newLine();
    writer.write("com.norsavia.components.dataout.DataOut"); // DataOut
    writer.newLine();
    writer.write("com.norsavia.components.mqttsubscribe.MqttSubscribe"); // MqttSubscribe
    writer.newLine();
    writer.write("com.norsavia.components.mqttpublish.MqttPublish"); // MqttPublish
    writer.newLine();
    writer.write("com.norsavia.components.sqlread.SqlRead"); // SQLRead
    writer.newLine();
    writer.write("com.norsavia.components.sqlwrite.SqlWrite"); // SQLWrite
    writer.newLine();
    writer.write("com.norsavia.components.sqldelete.SqlDelete"); // SQLDelete
    writer.newLine();
    writer.write("com.norsavia.components.sqlcustom.SqlCustom"); // SQLCustom
    writer.newLine();
    writer.write("com.norsavia.components.filein.FileIn"); // FileIn
    writer.newLine();
    writer.write("com.norsavia.components.fileout.FileOut"); // FileOut
    writer.newLine();
    writer.write("com.norsavia.components.dataqualitycheck.DataQualityCheck"); // DataQualityCheck
    writer.newLine();
    writer.write("com.norsavia.components.stringop.StringOp"); // StringOp
    writer.newLine();
    writer.write("com.norsavia.components.parsejson.ParseJson"); // ParseJson
    writer.newLine();
    writer.write("com.norsavia.components.calculator.Calculator"); // Calculator
    writer.newLine();
    writer.write("com.norsavia.components.splitbits.SplitBits"); // SplitBits
    writer.newLine();
    writer.write("com.norsavia.components.setbits.SetBits"); // SetBits
    writer.newLine();
    writer.write("com.norsavia.components.movingaverage.MovingAverage"); // Moving Average
    writer.newLine();
    writer.write("com.norsavia.components.stddev.StdDev"); // Standard Deviation
    writer.newLine();
    writer.write("com.norsavia.components.statistics.Statistics"); // Statistics
    writer.newLine();
    writer.write("com.norsavia.components.steam97.Steam97"); // Steam97
    writer.newLine();
    writer.write("com.norsavia.components.linearinterpolation.LinearInterpolation"); // LinearInterpolation
    writer.newLine();
    writer.write("com.norsavia.components.curvelookup.CurveLookup"); // CurveLookup
    writer.newLine();
    writer.write("com.norsavia.components.correlation.Correlation"); // Correlation
    writer.newLine();
    writer.write("com.norsavia.components.rangeclip.RangeClip"); // RangeClip
    writer.newLine();
    writer.write("com.norsavia.components.sortarray.SortArray"); // Sort Array
    writer.newLine();
    writer.write("com.norsavia.components.barchart.BarChart"); // BarChart
    writer.newLine();
    writer.write("com.norsavia.components.linechart.LineChart"); // LineChart
    writer.newLine();
    writer.write("com.norsavia.components.xychart.XYChart"); // XYChart
    writer.newLine();
    writer.write("com.norsavia.components.xyhistchart.XYHistChart"); // XYHistChart
    writer.newLine();
    writer.write("com.norsavia.components.heatmap.HeatMap"); // HeatMap
    writer.newLine();
    writer.write("com.norsavia.components.tableview.TableView"); // TableView
    writer.newLine();
    writer.write("com.norsavia.components.tabbedwindow.TabbedWindow"); // TabbedWindow
    writer.newLine();
    writer.write("}");
    writer.newLine();
    writer.write("Optimization");
    writer.newLine();
    writer.write("{");
    writer.newLine();
    writer.write("com.norsavia.components.datasieve.DataSieve"); // Data Sieve
    writer.newLine();
    writer.write("com.norsavia.components.neuraltrainer.NeuralTrainer"); // Step Trainer
    writer.newLine();
    writer.write("com.norsavia.components.neuralbatchtrainer.NeuralBatchTrainer"); // Batch Trainer
    writer.newLine();
    writer.write("com.norsavia.components.genetictrainer.GeneticTrainer"); // Genetic Trainer
    writer.newLine();
    writer.write("com.norsavia.components.modelconsult.ModelConsult"); // Model Consult
    writer.newLine();
    writer.write("com.norsavia.components.modeldcc.ModelDCC"); // Model DCC
    writer.newLine();
    writer.write("com.norsavia.components.optimizer.Optimizer"); // Direct Search Optimizer
    writer.newLine();
    writer.write("com.norsavia.components.sisompc.SISOMpc"); // MPC Controller
    writer.newLine();
    writer.write("}");
    writer.newLine();
    writer.write("Control");
    writer.newLine();
    writer.write("{");
    writer.newLine();
    writer.write("com.norsavia.components.parametrictest.ParametricTest"); // Parametric Test
    writer.newLine();
    writer.write("com.norsavia.components.pidcontroller.PIDController"); // Pid Controller
    writer.newLine();
    writer.write("}");
    writer.newLine();
    writer.close();
  }

  /**
   *
   * @throws IOException IOException
   * @throws ClassNotFoundException ClassNotFoundException
   * @throws InstantiationException InstantiationException
   * @throws IllegalAccessException IllegalAccessException
   */
  private void setupClassicToolbox() throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    // remove the old center component that might have been installed
    BorderLayout layout = (BorderLayout)getContentPane().getLayout();
    // The existing center component is removed so the layouts can be switched at runtime.
    // designEditor is re-added to the new container.
    if(layout.getLayoutComponent(BorderLayout.CENTER) != null) {
      getContentPane().remove(layout.getLayoutComponent(BorderLayout.CENTER));
    }
    // create the classic center component that contains the Palette Panel and the Design Editor
    classicGappComponentPalette = new ComponentPalette();
    classicCenterPanel = new JPanel(new BorderLayout());
    classicCenterPanel.add(classicGappComponentPalette, BorderLayout.NORTH);
    classicCenterPanel.add(designEditor, BorderLayout.CENTER);
    getContentPane().add(classicCenterPanel, BorderLayout.CENTER);

    // The standard file is written only when missing. Standard categories load before custom ones,
    // so custom categories follow them in the palette.
    File stdConfFile = new File(PlatformSettings.GetCfgDirectory(), APPBUILDER_STD_TOOLBAR_CFG_FILE);
    if (!stdConfFile.exists()) {
      saveStdComponents(stdConfFile);
    }
    loadComponentPalette(classicGappComponentPalette, stdConfFile);
    File customConfFile = new File(PlatformSettings.GetCfgDirectory(), APPBUILDER_CUSTOM_TOOLBAR_CFG_FILE);
    loadComponentPalette(classicGappComponentPalette, customConfFile);

    classicGappComponentPalette.setDesignEditor(designEditor);
  }

  /**
   *
   * @throws IOException IOException
   * @throws ClassNotFoundException ClassNotFoundException
   * @throws InstantiationException InstantiationException
   * @throws IllegalAccessException IllegalAccessException
   */
  private void setupModernToolbox() throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    // remove the old center component that might have been installed
    BorderLayout layout = (BorderLayout)getContentPane().getLayout();
    // The existing center component is removed so the layouts can be switched at runtime.
    // designEditor is re-added to the split pane.
    if(layout.getLayoutComponent(BorderLayout.CENTER) != null) {
      getContentPane().remove(layout.getLayoutComponent(BorderLayout.CENTER));
    }
    // create the modern center component that contains the Palette Panel and the Design Editor
    gappComponentPalette = new PalettePanel();
    centerSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, gappComponentPalette, designEditor);
    centerSplitPane.setDividerSize(6);
    // The default toolbox width is 125 px.
    centerSplitPane.setDividerLocation(preferences.getInt(LAST_TOOLBOX_SPLIT_POSITION_X, 125));
    centerSplitPane.setOneTouchExpandable(true);
    if(preferences.getBoolean(LAST_TOOLBOX_COLLAPSED, false)) {
      centerSplitPane.setDividerLocation(0.0);
    }
    // This is taken after the collapsed flag is applied, so the listener starts from the collapsed
    // position when the toolbox opens collapsed.
    lastDividerPosition = centerSplitPane.getDividerLocation();
    // code to limit the max size of the toolbox
    centerSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, pce -> {
      try {
        int dividerPosition = (int)pce.getNewValue();
        // The branches use the divider's previous resting place. If the divider sat at the minimum
        // (collapsed) and is dragged more than 10 px away, the saved width is restored instead,
        // e.g. 0 → 30 jumps to the stored 125. If it was open and reaches the maximum, the toolbox
        // is recorded as collapsed.
        if((lastDividerPosition == centerSplitPane.getMinimumDividerLocation()) && ((dividerPosition - lastDividerPosition) > 10)) {
          // lastDividerPosition changes only in the collapse and expand branches, so ordinary
          // drags keep comparing against the last collapse state.
          lastDividerPosition = dividerPosition;
          centerSplitPane.setDividerLocation(preferences.getInt(LAST_TOOLBOX_SPLIT_POSITION_X, 125));
          preferences.putBoolean(LAST_TOOLBOX_COLLAPSED, false);
        } else if((lastDividerPosition > centerSplitPane.getMinimumDividerLocation()) && (dividerPosition == centerSplitPane.getMaximumDividerLocation())) {
          lastDividerPosition = dividerPosition;
          preferences.putBoolean(LAST_TOOLBOX_COLLAPSED, true);
        } else if(dividerPosition > centerSplitPane.getMinimumDividerLocation()) {
          // Widths over 500 are first stored as dragged and then clamped. setDividerLocation(500)
          // fires this listener again, which stores 500. For example, a drag to 620 ends with 500
          // both shown and saved.
          if(dividerPosition > 500) {
            preferences.putInt(LAST_TOOLBOX_SPLIT_POSITION_X, dividerPosition);
            centerSplitPane.setDividerLocation(500);
          } else {
            preferences.putInt(LAST_TOOLBOX_SPLIT_POSITION_X, dividerPosition);
          }
          preferences.putBoolean(LAST_TOOLBOX_COLLAPSED, false);
        } else {
          preferences.putBoolean(LAST_TOOLBOX_COLLAPSED, true);
        }
        // Every divider event is flushed at once, so the toolbox width and collapsed flag survive
        // an abnormal exit.
        preferences.flush();
      } catch(Exception e) {
        // errors while tracking the divider are ignored
      }
    });
    getContentPane().add(centerSplitPane, BorderLayout.CENTER);

    // The standard file is written only when missing. Standard categories load before custom ones,
    // so custom categories follow them in the palette.
    File stdConfFile = new File(PlatformSettings.GetCfgDirectory(), APPBUILDER_STD_TOOLBAR_CFG_FILE);
    if (!stdConfFile.exists()) {
      saveStdComponents(stdConfFile);
    }
    loadComponentPalette(gappComponentPalette, stdConfFile);
    File customConfFile = new File(PlatformSettings.GetCfgDirectory(), APPBUILDER_CUSTOM_TOOLBAR_CFG_FILE);
    loadComponentPalette(gappComponentPalette, customConfFile);

    gappComponentPalette.addPaletteListener((PaletteItem selectedItem) -> {
      designEditor.addComponent(selectedItem.getData().toString());
    });
  }

  /**
   * This is cleared on the first setVisible so the live views connect only once.
   */
  private boolean firstVisibleCall = true;
  JMenu editMenu;
  JMenuItem saveMenu;
  JMenuItem saveAsMenu;
  JMenuItem saveToVersionMenu;
  JMenuItem printMenu;
  JMenuItem refreshAppMenu;
  JMenuItem cutMenu;
  JMenuItem copyMenu;
  JMenuItem pasteMenu;
  JMenuItem deleteMenu;
  JMenuItem prefMenu;
  JMenuItem selectAllMenu;
  JMenuItem addCommentMenu;
  JMenuItem undoMenu;
  JMenuItem redoMenu;
  JMenuItem findMenu;
  JMenuItem findAndReplaceMenu;
  JMenuItem replaceMenu;
  JMenuItem alignMenu;
  JCheckBoxMenuItem viewExecutionPathMenu;
  JCheckBoxMenuItem viewLiveDataMenu;
  JMenuItem viewVariablesMenu;
  JButton saveToolButton;
  JButton saveAsToolButton;
  JButton saveToVersionButton;
  JButton printButton;
  JButton refreshAppToolButton;
  JButton cutToolButton;
  JButton copyToolButton;
  JButton pasteToolButton;
  JButton deleteToolButton;
  JMenu appMenu;

  /**
   * setVisible
   *
   * @param val boolean
   */
  public void setVisible(boolean val) {
    super.setVisible(val);
    // The live views connect here on the first showing. The file constructor calls this() and then
    // opens or creates the design, so by the time the frame is shown the design and its save file
    // are in place for the remote connections.
    if (firstVisibleCall) {
      firstVisibleCall = false;
      toggleLiveDataView();
      toggleLiveExecutionPath();
    }
  }

  /**
   * dispose
   */
  public void dispose() {
    // Remote listeners are removed before the frame is released.
    closeInterfaces();
    autoSaveTimer.stop();
    super.dispose();
  }

  /**
   * Set the auto save interval
   * @param period int
   */
  public void setAutoSaveInterval(int period) {
    // The interval is in seconds. The timer is rebuilt at once so the new value applies
    // immediately.
    preferences.putInt(AUTO_SAVE_INTERVAL, period);
    resetAutoSaveTimer();
  }

  /**
   * Get the auto save interval to be used
   * @return int
   */
  public int getAutoSaveInterval() {
    return preferences.getInt(AUTO_SAVE_INTERVAL, 60);
  }

  /**
   * Reset the Auto Save Timer
   */
  private void resetAutoSaveTimer() {
    int autoSaveInterval = getAutoSaveInterval();
    if(autoSaveTimer != null) {
      autoSaveTimer.stop();
      // The old timer is stopped first so only one autosave timer fires. The interval is in
      // seconds, e.g. the default 60 gives 60000 ms. Each tick calls this frame's actionPerformed.
      autoSaveTimer = new Timer(autoSaveInterval * 1000, this);
    } else {
      autoSaveTimer = new Timer(autoSaveInterval * 1000, this);
    }
    autoSaveTimer.start();
  }

  /**
   * Create AppBuilder frame containing an existing application
   *
   * @param appFile application file
   */
  public AppBuilder(File appFile) {
    // Opening this way supplies an empty description and a cycle period of 30000 in case the file
    // has to be created.
    this(appFile, "", 30000);
  }

  /**
   * Create AppBuilder frame containing an existing application
   *
   * @param appFile if parameter contains the path of an existing application, it is
   * opened. If the parameter contains the path for an application that does not yet
   * exist, it will be created and opened with the given descrption and cycle period.
   * @param description application description (used only when appFile does not exist)
   * @param cyclePeriod application cycle period (used only when appFile does not exist)
   */
  public AppBuilder(File appFile, String description, long cyclePeriod) {
    this();
    // The description and cycle period are applied only when the file does not exist yet. An
    // existing file is opened unchanged.
    if (PlatformSettings.ApplicationFileExists(appFile)) {
      openDesign(appFile);
      // If application file does not exist, create it
    } else {
      newDesign();
      Design design = designEditor.getDesign();
      // saved where the existence check and a later open look for it
      design.setSaveFile(PlatformSettings.ResolveAppFileToLoad(appFile));
      design.setDescription(description);
      design.getGAppThread(design.getDefaultThreadName()).setRepeatInterval(cyclePeriod);
      setTitle(appFile.getName());
    }
  }

  /**
   * Creates the Menu and Tool Bar items.
   */
  private void createMenuAndToolBar() {

    AppTheme currentTheme = AppTheme.getCurrentTheme();

    builderMenuBar = new JMenuBar();
    builderToolBar = new JToolBar();

    JMenu fileM = new JMenu(LocaleData.getMessage("file"));
    builderMenuBar.add(fileM);

    JMenuItem openMenu = new JMenuItem(LocaleData.getMessage("open"));
    openMenu.addActionListener(evt -> openDesign());
    fileM.add(openMenu);

    Action action = new AbstractAction(LocaleData.getMessage("save"), currentTheme.getIcon("save16.png")) {
          public void actionPerformed(ActionEvent evt){
            saveDesign();
          }
        };
    saveMenu = new JMenuItem(action);
    saveMenu.setEnabled(false);
    fileM.add(saveMenu);
    saveToolButton = new JButton(action);
    // The Action's name would become the button text. Clearing it leaves an icon-only toolbar
    // button with a tooltip.
    saveToolButton.setText("");
    saveToolButton.setToolTipText("Save");
    saveToolButton.setEnabled(false);
    builderToolBar.add(saveToolButton);

    action = new AbstractAction(LocaleData.getMessage("saveas"), currentTheme.getIcon("saveas16.png")) {
          public void actionPerformed(ActionEvent evt){
            saveDesignAs();
          }
        };
    saveAsMenu = new JMenuItem(action);
    saveAsMenu.setEnabled(false);
    fileM.add(saveAsMenu);
    saveAsToolButton = new JButton(action);
    saveAsToolButton.setText("");
    saveAsToolButton.setToolTipText(LocaleData.getMessage("saveas"));
    saveAsToolButton.setEnabled(false);
    builderToolBar.add(saveAsToolButton);

    action = new AbstractAction(LocaleData.getMessage("savetoversionhistory"), currentTheme.getIcon("savever16.png")) {
          public void actionPerformed(ActionEvent evt){
            saveToVersionHist();
          }
        };
    saveToVersionMenu = new JMenuItem(action);
    saveToVersionMenu.setEnabled(false);
    fileM.add(saveToVersionMenu);
    JMenuItem versionHistoryMenu = new JMenuItem(LocaleData.getMessage("versionhistory"));
    versionHistoryMenu.addActionListener(evt -> showVersionHistory());
    fileM.add(versionHistoryMenu);
    saveToVersionButton = new JButton(action);
    saveToVersionButton.setText("");
    saveToVersionButton.setToolTipText(LocaleData.getMessage("savetoversionhistory"));
    saveToVersionButton.setEnabled(false);
    builderToolBar.add(saveToVersionButton);

    fileM.addSeparator();
    builderToolBar.addSeparator();

    action = new AbstractAction(LocaleData.getMessage("print"), currentTheme.getIcon("print16.png")) {
          public void actionPerformed(ActionEvent evt){
            print();
          }
        };
    printMenu = new JMenuItem(action);
    printMenu.setEnabled(false);
    fileM.add(printMenu);
    printButton = new JButton(action);
    printButton.setText("");
    printButton.setToolTipText(LocaleData.getMessage("print"));
    printButton.setEnabled(false);
    builderToolBar.add(printButton);

    fileM.addSeparator();
    builderToolBar.addSeparator();

    action = new AbstractAction(LocaleData.getMessage("refreshapplication"), currentTheme.getIcon("refresh16.png")) {
          public void actionPerformed(ActionEvent evt){
            refreshApp();
          }
        };
    refreshAppMenu = new JMenuItem(action);
    fileM.add(refreshAppMenu);
    refreshAppToolButton = new JButton(action);
    refreshAppToolButton.setText("");
    refreshAppToolButton.setToolTipText(LocaleData.getMessage("refreshapplication"));
    builderToolBar.add(refreshAppToolButton);

    fileM.addSeparator();
    builderToolBar.addSeparator();

    action = new AbstractAction(LocaleData.getMessage("close"), currentTheme.getIcon("exit16.png")) {
          public void actionPerformed(ActionEvent evt){
            close();
          }
        };
    fileM.add(new JMenuItem(action));

    editMenu = new JMenu(LocaleData.getMessage("edit"));
    builderMenuBar.add(editMenu);

    // undo and redo code
    undoMenu = new JMenuItem(LocaleData.getMessage("undo"), currentTheme.getIcon("undo16.png"));
    undoMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
    editMenu.add(undoMenu);
    // Undo and redo use listeners rather than Actions, so updateUndoMenus can set their text
    // freely.
    undoMenu.addActionListener(new AbstractAction() {
      public void actionPerformed(ActionEvent evt){
        undoEdit();
      }
    });
    redoMenu = new JMenuItem(LocaleData.getMessage("redo"), currentTheme.getIcon("redo16.png"));
    redoMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
    editMenu.add(redoMenu);
    redoMenu.addActionListener(new AbstractAction() {
      public void actionPerformed(ActionEvent evt){
        redoEdit();
      }
    });

    editMenu.addSeparator();

    addCommentMenu = new JMenuItem(LocaleData.getMessage("addcomment"));
    editMenu.add(addCommentMenu);
    addCommentMenu.addActionListener(new AbstractAction() {
      public void actionPerformed(ActionEvent evt){
        addComment();
      }
    });

    action = new AbstractAction(LocaleData.getMessage("selectall"), currentTheme.getIcon("selectall16.png")) {
      public void actionPerformed(ActionEvent evt){
        designEditor.editSelectAll();
      }
    };
    selectAllMenu = new JMenuItem(action);
    selectAllMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
    editMenu.add(selectAllMenu);

    action = new AbstractAction(LocaleData.getMessage("cut"), currentTheme.getIcon("cut16.png")) {
          public void actionPerformed(ActionEvent evt){
            cutSelection();
          }
        };
    cutMenu = new JMenuItem(action);
    cutMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
    editMenu.add(cutMenu);
    cutToolButton = new JButton(action);
    cutToolButton.setText("");
    cutToolButton.setToolTipText(LocaleData.getMessage("cut"));
    builderToolBar.add(cutToolButton);

    action = new AbstractAction(LocaleData.getMessage("copy"), currentTheme.getIcon("copy16.png")) {
          public void actionPerformed(ActionEvent evt){
            copySelection();
          }
        };
    copyMenu = new JMenuItem(action);
    copyMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
    editMenu.add(copyMenu);
    copyToolButton = new JButton(action);
    copyToolButton.setText("");
    copyToolButton.setToolTipText(LocaleData.getMessage("copy"));
    builderToolBar.add(copyToolButton);

    action = new AbstractAction(LocaleData.getMessage("paste"), currentTheme.getIcon("paste16.png")) {
          public void actionPerformed(ActionEvent evt){
            paste();
          }
        };
    pasteMenu = new JMenuItem(action);
    pasteMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
    editMenu.add(pasteMenu);
    pasteToolButton = new JButton(action);
    pasteToolButton.setText("");
    pasteToolButton.setToolTipText(LocaleData.getMessage("paste"));
    builderToolBar.add(pasteToolButton);

    action = new AbstractAction(LocaleData.getMessage("delete"), currentTheme.getIcon("delete16.png")) {
          public void actionPerformed(ActionEvent evt){
            deleteSelection();
          }
        };
    deleteMenu = new JMenuItem(action);
    deleteMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    editMenu.add(deleteMenu);
    deleteToolButton = new JButton(action);
    deleteToolButton.setText("");
    deleteToolButton.setToolTipText(LocaleData.getMessage("delete"));
    builderToolBar.add(deleteToolButton);

    editMenu.addSeparator();

    action = new AbstractAction(LocaleData.getMessage("find"), currentTheme.getIcon("find16.png")) {
          public void actionPerformed(ActionEvent e){
            searchDesign();
          }
        };
    findMenu = new JMenuItem(action);
    findMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK));
    editMenu.add(findMenu);

    action = new AbstractAction(LocaleData.getMessage("findandreplace"), currentTheme.getIcon("findandreplace16.png")) {
          public void actionPerformed(ActionEvent e){
            searchAndReplaceDesign();
          }
        };
    findAndReplaceMenu = new JMenuItem(action);
    findAndReplaceMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK));
    editMenu.add(findAndReplaceMenu);

    editMenu.addSeparator();

    action = new AbstractAction(LocaleData.getMessage("align")) {
      @Override
      public void actionPerformed(ActionEvent evt) {
        alignComponents();
      }
    };
    alignMenu = new JMenuItem(action);
    alignMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK));
    editMenu.add(alignMenu);

    editMenu.addSeparator();

    action = new AbstractAction(LocaleData.getMessage("preferences"), currentTheme.getIcon("preferences16.png")) {
          public void actionPerformed(ActionEvent evt) {
            showPreferences();
          }
        };
    prefMenu = new JMenuItem(action);
    editMenu.add(prefMenu);

    JMenu viewMenu = new JMenu(LocaleData.getMessage("view"));
    builderMenuBar.add(viewMenu);

    action =  new AbstractAction(LocaleData.getMessage("liveexecutionpath")) {
          public void actionPerformed(ActionEvent evt) {
            toggleLiveExecutionPath();
          }
        };
    viewExecutionPathMenu = new JCheckBoxMenuItem(action);
    // Both live views start selected, so the first setVisible connects them.
    viewExecutionPathMenu.setSelected(true);
    viewMenu.add(viewExecutionPathMenu);

    action =  new AbstractAction(LocaleData.getMessage("livedata")) {
          public void actionPerformed(ActionEvent evt) {
            toggleLiveDataView();
          }
        };
    viewLiveDataMenu = new JCheckBoxMenuItem(action);
    viewLiveDataMenu.setSelected(true);
    viewMenu.add(viewLiveDataMenu);

    action = new AbstractAction(LocaleData.getMessage("variables")) {
      @Override
      public void actionPerformed(ActionEvent evt) {
        viewAppVariables();
      }
    };
    viewVariablesMenu = new JMenuItem(action);
    viewMenu.add(viewVariablesMenu);

    appMenu = new JMenu(LocaleData.getMessage("application"));
    builderMenuBar.add(appMenu);

    action = new AbstractAction(LocaleData.getMessage("properties")) {
          public void actionPerformed(ActionEvent evt){
            customizeGApp();
          }
        };
    JMenuItem appPropMenu = new JMenuItem(action);
    appMenu.add(appPropMenu);

    // The Application menu stays disabled until a design exists. updateMenuToolBar enables it.
    appMenu.setEnabled(false);
  }

  /**
   * Shows the preferences for the AppBuilder
   */
  private void showPreferences() {
    AppBuilderPreferencesDialog dialog = new AppBuilderPreferencesDialog(this);
    dialog.setVisible(true);
  }

  /**
   * Updates menu items based on the state of the application.
   */
  private void updateMenuToolBar() {
    // Menus depend only on whether a design is loaded. This runs on every "design" property change
    // of the editor.
    boolean enable = designEditor.getDesign() != null;
    saveMenu.setEnabled(enable);
    saveAsMenu.setEnabled(enable);
    saveToVersionMenu.setEnabled(enable);
    saveToVersionButton.setEnabled(enable);
    printMenu.setEnabled(enable);
    printButton.setEnabled(enable);
    saveToolButton.setEnabled(enable);
    saveAsToolButton.setEnabled(enable);

    appMenu.setEnabled(enable);
    editMenu.setEnabled(enable);
    cutMenu.setEnabled(enable);
    copyMenu.setEnabled(enable);
    pasteMenu.setEnabled(enable);
    deleteMenu.setEnabled(enable);
    cutToolButton.setEnabled(enable);
    copyToolButton.setEnabled(enable);
    pasteToolButton.setEnabled(enable);
    deleteToolButton.setEnabled(enable);

    viewExecutionPathMenu.setEnabled(enable);
    // code for undo/redo feature
    updateUndoMenus();
  }

  /**
   * This method handles menu items for redo and undo
   */
  private void updateUndoMenus() {
    DesignUndoManager undoManager = designEditor.getUndoManager();
    boolean enable = designEditor.getDesign() != null;
    // The undo and redo labels come from the undo manager's presentation names, so they describe
    // the next step.
    if(enable) {
      undoMenu.setEnabled(undoManager.canUndo());
      redoMenu.setEnabled(undoManager.canRedo());
      undoMenu.setText(undoManager.getUndoPresentationName());
      redoMenu.setText(undoManager.getRedoPresentationName());
      // If the menu items are visible, force them to be revalidated since the text changed
      undoMenu.getParent().validate();
    } else {
      // Without a design, undo and redo are disabled regardless of the undo manager's state.
      undoMenu.setEnabled(enable);
      redoMenu.setEnabled(enable);
    }
  }

  /**
   * Create a new Application
   */
  public void newDesign() {

    // The remote listeners of the previous design are dropped so its live data and execution path
    // are not shown on the new design.
    closeInterfaces();

    // Code to create a new design with at least one sheet
    Design design = new Design();
    DesignSheet sheet = new DesignSheet();
    design.addSheet(sheet);
    designEditor.setDesign(design);

  }

  /**
   * Open an existing application.
   */
  public void openDesign() {

    // Has the current design changes?
    if (designEditor.getDesign() != null && designEditor.getDesign().isDesignChanged()){
      // YES saves and then continues, NO continues without saving, and CANCEL, or a save that did
      // not happen, aborts. Closing the dialog returns CLOSED_OPTION, which continues like NO.
      int result = JOptionPane.showConfirmDialog(this,
          LocaleData.getMessage("designnotsaved") + "\n" + LocaleData.getMessage("doyouwanttosave"), LocaleData.getMessage("doyouwanttosave"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
      if (result == JOptionPane.YES_OPTION) {
        saveDesign();
        if (designEditor.getDesign().isDesignChanged()) {
          return;
        }
      } else if (result == JOptionPane.CANCEL_OPTION) {
        return;
      } else {
        // the changes are discarded, so opening the file again reads it
        designEditor.getDesign().removeLoadedDesign(designEditor.getDesign().getSaveFile());
      }
    }

    ExtFileChooser fileChooser = new ExtFileChooser(GAPP_FILE_EXT, GAPP_FILE_EXT_DESC);
    fileChooser.addExtension("gappj");
    fileChooser.setUsePreferencesDir(false);
    fileChooser.setCurrentDirectory(new File(preferences.get(LAST_WORK_DIR, "")));

    if (fileChooser.showOpenDialog(this) == JFileChooser.CANCEL_OPTION) {
      return;
    }

    File openFile = fileChooser.getSelectedFile();
    preferences.put(LAST_WORK_DIR, openFile.getParent());
    openDesign(openFile);
  }

  /**
   * Open existing application
   * @param appFile file to open
   */
  public void openDesign(File appFile) {

    // Close existing execution and live data interfaces
    closeInterfaces();

    // The live interfaces are closed before loading and the checked views connect to the opened
    // file. On failure the editor keeps the previous design, but without live connections.
    try {
      // Load the gapp file
      designEditor.setDesign(Design.loadDesign(appFile));
      setTitle(appFile.getName());
      // The change flag is cleared after loading so opening a file does not count as an unsaved
      // edit or trigger autosave.
      designEditor.getDesign().setDesignChanged(false);
      toggleLiveDataView();
      toggleLiveExecutionPath();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this,
          LocaleData.getMessage("erroropeningdesign") + "\n" + ex.getMessage(),
          LocaleData.getMessage("error"),
          JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Return application path
   * @return String
   */
  public String getAppPath() {
    String path = null;
    if ((designEditor.getDesign() != null) && (designEditor.getDesign().getSaveFile() != null)) {
      path = designEditor.getDesign().getSaveFile().getAbsolutePath();
    }
    return path;
  }

  /**
   * actionPerformed
   *
   * @param evt ActionEvent
   */
  public void actionPerformed(ActionEvent evt) {

    // Is there a design and has it changed?
    if(designEditor.getDesign() == null || !designEditor.getDesign().isDesignChanged()) return;

    // Get the full path for the design file
    File autoSaveBase;
    File saveFile = designEditor.getDesign().getSaveFile();
    if(saveFile == null) {
      autoSaveBase = PlatformSettings.GetApplicationFileFromName("noname");
    } else {
      autoSaveBase = PlatformSettings.GetCanonicalAppFile(saveFile);
    }
    // Autosave runs only for a changed design. An unsaved design uses the "noname" application
    // file as base. autoSave is true, so the design's save file is not rebound to the autosave
    // target.
    saveDesignFiles(autoSaveBase, ".autosave", true);
  }

  /**
   * Save the application using the current path.
   */
  public void saveDesign() {
    File saveFile = designEditor.getDesign().getSaveFile();
    if (saveFile == null) {
      saveDesignAs();
    } else {
      saveDesign(saveFile, false);
    }
  }

  /**
   * Show the version history of the saved application, where an older version can be restored.
   */
  void showVersionHistory() {
    File saveFile = designEditor.getDesign() == null ? null : designEditor.getDesign().getSaveFile();
    if (saveFile == null) {
      JOptionPane.showMessageDialog(this, LocaleData.getMessage("applicationisnotsaved"),
                                    LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    AppVersionHistoryViewer viewer = new AppVersionHistoryViewer(this, PlatformSettings.GetApplicationNameFromFile(saveFile));
    viewer.setLocationRelativeTo(this);
    viewer.setVisible(true);
  }

  /**
   * Save the application in a different path.
   */
  public void saveDesignAs() {

    ExtFileChooser fileChooser = new ExtFileChooser(GAPP_FILE_EXT, GAPP_FILE_EXT_DESC);
    fileChooser.setUsePreferencesDir(false);
    // Determine previous file selection for the new file dialog box
    File prevFile = designEditor.getDesign().getSaveFile();
    File prevDsgRuntimeFolder = null;
    if (prevFile != null){
      fileChooser.setSelectedFile(prevFile);
      // The runtime folder is read before saving so it still names the old file's folder. After
      // the save, the same call gives the copy destination.
      prevDsgRuntimeFolder = designEditor.getDesign().getRuntimeFolder();
    } else if (preferences.get(LAST_WORK_DIR, null) != null){
      //set to the last selected folder
      fileChooser.setCurrentDirectory(new File(preferences.get(LAST_WORK_DIR, null)));
    }
    if (fileChooser.showSaveDialog(this) == JFileChooser.CANCEL_OPTION) {
      return;
    }

    // Get the new filename chosen by the user
    File saveFile = fileChooser.getSelectedFile();
    preferences.put(LAST_WORK_DIR, saveFile.getParent());
    // Save to the new file
    saveDesign(saveFile, false);
    setTitle(saveFile.getName());

    // Handle process data files
    if (prevDsgRuntimeFolder != null) {
      if (JOptionPane.showConfirmDialog(this, LocaleData.getMessage("doyouwanttocopyruntimedata"),
                                        LocaleData.getMessage("copy") + "?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        try {
          FileUtils.copyFolder(prevDsgRuntimeFolder, designEditor.getDesign().getRuntimeFolder());
        } catch (Exception ex) {
          System.err.println(ex.getMessage());
          ex.printStackTrace(System.err);
        }
      }
      // The live views are turned off and on so they reconnect to the remote interface of the
      // newly saved file. This happens only when the design already had a save file.
      if (viewLiveDataMenu.isSelected()) {
        setViewLiveData(false);
        setViewLiveData(true);
      }
      if (viewExecutionPathMenu.isSelected()) {
        setViewLiveExecutionPath(false);
        setViewLiveExecutionPath(true);
      }
    }
  }

  /**
   * Save the current application and add a version history
   */
  public void saveToVersionHist() {

    // Check if application is saved and if not, save it
    this.saveDesign();
    File saveFile = designEditor.getDesign().getSaveFile();
    // saveDesign falls back to Save As for an unsaved design. A still-null save file means that
    // dialog was cancelled; a design still marked changed means the save failed.
    if (saveFile == null || designEditor.getDesign().isDesignChanged()) { //Cancelled or failed save operation
      return;
    }

    // Get comments to describe the version being saved
    VersionInfoDialog dialog = new VersionInfoDialog(this);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);

    // Save if OK pressed
    if (dialog.getResult() == 0) {
      try {
        String appName = PlatformSettings.GetApplicationNameFromFile(saveFile);
        AppVersionHistory history = new AppVersionHistory(appName);
        history.saveVersion(dialog.getDescription(), dialog.getUserName());
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(this, LocaleData.getMessage("errorsavingtoversionhistory") + "\n" + ex.getMessage(),
            LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
        ex.printStackTrace(System.err);
      }
    }
  }

  /**
   * Save the application into the given path.
   * @param saveFile file to save to.
   * @param autoSave boolean
   */
  private void saveDesign(File saveFile, boolean autoSave) {
    // A manual save rebinds the design to the chosen file. An autosave leaves the save file
    // untouched.
    if(!autoSave) {
      designEditor.getDesign().setSaveFile(saveFile);
    }
    saveDesignFiles(saveFile, "", autoSave);
  }

  /**
   * Save the design files using the given base file and suffix
   */
  private void saveDesignFiles(File gappBase, String suffix, boolean autoSave) {
    try {
      designEditor.getDesign().saveDesignFiles(gappBase, suffix, autoSave);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this, ex.getMessage(),
          "Error Saving",
          JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Print the data GUIs found in the Gapp using the current print properties.
   */
  private void print() {
    PrinterJob prnJob = PrinterJob.getPrinterJob();
    // printDialog returns false when the user cancels, and nothing is printed.
    if (prnJob.printDialog()) {
      DesignPrinter dsgPrinter = new DesignPrinter(designEditor.getDesignSheetGUIs());
      prnJob.setPrintable(dsgPrinter);
      try {
        prnJob.print();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(this,
            "Error printing: " + ex.getMessage(),
            "Error",
            JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Show the dialog to customize the Gapp parameters
   */
  private void customizeGApp() {
    GAppPropertiesDialog dialog = new GAppPropertiesDialog(this, designEditor.getDesign());
    // Open the dialog at the center of the screen
    GuiUtilities.placeItAtTheCenterOfTheScreen(dialog);
    dialog.setVisible(true);
    // update the Design Editor in case any property of the Design was changed
    designEditor.repaint();
  }

  /**
   * Refresh or resume an application. This option works if the application is
   * running, it does not start or resume an application.
   */
  private void refreshApp() {
    File saveFile = designEditor.getDesign() == null ? null : designEditor.getDesign().getSaveFile();
    if (saveFile == null) {
      JOptionPane.showMessageDialog(this, LocaleData.getMessage("applicationisnotsaved"),
                                    LocaleData.getMessage("error"),
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    try {
      ProcessManagerInterface appInterface = new ProcessManagerInterface("Griffin Application");
      ApplicationInfo app = appInterface.getApplication(saveFile);
      // Refresh proceeds only when the process manager reports status 2. Any other status shows
      // the not-running message.
      if (app.getStatus() == 2) {
        IAppRemoteInterface gappInterface = RuntimeApp.getRemoteInterface(saveFile);
        TaskProgressDialog.run(this, LocaleData.getMessage("refreshapplication"),
                               LocaleData.getMessage("refreshingapplication"),
                               gappInterface::refreshApplication);
        JOptionPane.showMessageDialog(this, LocaleData.getMessage("applicationrefreshed"));
      } else {
        JOptionPane.showMessageDialog(this, LocaleData.getMessage("applicationisnotrunning"),
                                      LocaleData.getMessage("error"),
                                      JOptionPane.ERROR_MESSAGE);
      }
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this, LocaleData.getMessage("errorrefreshingapplication") + "\n" + ex.getMessage(),
                                    LocaleData.getMessage("error"),
                                    JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Exit application
   */
  public void close() {
    try {
      // Has the current design changes?
      if (designEditor.getDesign() != null &&
          designEditor.getDesign().isDesignChanged()) {
        // CANCEL, and a save that did not happen (Save As cancelled or failed), return before
        // dispose, so the frame stays open. Closing the dialog gives CLOSED_OPTION, which falls
        // through to dispose without saving.
        int result = JOptionPane.showConfirmDialog(this,
            LocaleData.getMessage("designnotsaved") + "\n" + LocaleData.getMessage("doyouwanttosave"),
            LocaleData.getMessage("save"),
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
          saveDesign();
          if (designEditor.getDesign().isDesignChanged()) {
            return;
          }
        } else if (result == JOptionPane.NO_OPTION) {
          // otherwise remove the loaded design and continue exit
          designEditor.getDesign().removeLoadedDesign(designEditor.getDesign().getSaveFile());
        } else if (result == JOptionPane.CANCEL_OPTION) {
          return;
        }
        // unselect all the components of the design
        for(DesignComponent comp : designEditor.getDesign().getComponentList()) {
          comp.getGUI().setSelected(false);
        }
        designEditor.getActiveSheetGUI().repaint();

      }
      // The flush persists window geometry and other preferences. dispose still runs if anything
      // above throws.
      preferences.flush();
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
    dispose();
  }

  /**
   * code to add comment shapes
   */
  void addComment() {
    try {
      designEditor.addComment();
    } catch(Exception ex) {
      JOptionPane.showMessageDialog(this, ex.getMessage(), LocaleData.getMessage("erroraddingcomment"), JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace(System.err);
    }
  }

  // code for undo/redo feature
  void undoEdit() {
    // The Design is told of the change only when a step was actually undone.
    if(designEditor.getUndoManager().canUndo()) {
      designEditor.getUndoManager().undo();
      // tell the Design that changes have been made
      designEditor.getDesign().designChanged(new DesignChangeEvent());
    }
  }

  // code for undo/redo feature
  void redoEdit() {
    // The Design is told of the change only when a step was actually redone.
    if(designEditor.getUndoManager().canRedo()) {
      designEditor.getUndoManager().redo();
      // tell the Design that changes have been made
      designEditor.getDesign().designChanged(new DesignChangeEvent());
    }
  }

  /**
   * Cut the selected components from the design editor
   */
  void cutSelection() {
    try {
      designEditor.editCut();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this,
          LocaleData.getMessage("errorcutting") + "\n" + ex.getMessage(),
                                    LocaleData.getMessage("error"),
                                    JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace(System.err);
    }
  }

  /**
  * Paste components into the editor.
  */
  void paste(){
   try {
     designEditor.editPaste();
   } catch (Exception ex) {
     JOptionPane.showMessageDialog(this,
                                   LocaleData.getMessage("errorpasting") + "\n" + ex.getMessage(),
                                   LocaleData.getMessage("error"),
                                   JOptionPane.ERROR_MESSAGE);
     ex.printStackTrace(System.err);
   }
  }

  /**
   * Copy selected components to the clipboard.
   */
  void copySelection() {
    try {
      designEditor.editCopy();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this,
                                    LocaleData.getMessage("errorcopying") + "\n" +ex.getMessage(),
                                    LocaleData.getMessage("error"),
                                    JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Delete selection from the editor.
   */
  void deleteSelection() {
    designEditor.editDelete();
  }

  FindDialog lastFindDialog;

  /**
   * Search for components within the design.
   */
  void searchDesign(){
    // The open dialog is reused while it is displayable. After it has been disposed, a new one is
    // created.
    if ((lastFindDialog != null) && lastFindDialog.isDisplayable()) {
      lastFindDialog.showDialog();
      lastFindDialog.toFront();
    } else {
      lastFindDialog = new FindDialog(designEditor);
      // place the Find tool in the middle of the application frame instead of the middle of the screen
      lastFindDialog.setLocationRelativeTo(this);
      lastFindDialog.showDialog();
    }
  }

  FindAndReplaceDialog lastFindReplaceDialog;
  void searchAndReplaceDesign() {
    // The open dialog is reused while it is displayable. After it has been disposed, a new one is
    // created for the current design.
    if((lastFindReplaceDialog == null) || !lastFindReplaceDialog.isDisplayable()) {
      // The frame owns the dialog, so disposing the frame disposes it too and the program can end.
      lastFindReplaceDialog = new FindAndReplaceDialog(this, designEditor.getDesign());
      lastFindReplaceDialog.setLocationRelativeTo(this);
      lastFindReplaceDialog.showDialog();
    } else {
      lastFindReplaceDialog.showDialog();
      lastFindReplaceDialog.toFront();
    }
  }

  void replaceInDesign(){
    // Replacing is done by the find and replace dialog.
    searchAndReplaceDesign();
  }

  private void alignComponents() {
    // The grid size default of 10 matches getAlignGridSize.
    int gridSize = preferences.getInt(ALIGN_GRID_SIZE, 10);
    designEditor.alignComponents(gridSize);
  }
  // Members for live-execution data view ----------------------------------------

  /**
   * Closes any running interfaces
   */
  private void closeInterfaces() {
    // Removal errors are ignored and both fields are nulled anyway, so this can be called
    // repeatedly and with no connections open.
    if(appExecInterface != null) {
      try {
        appExecInterface.removeAppExecutionPathListener(this);
      } catch (Exception e) {}
    }
    if(liveDataInterface != null) {
      try {
        liveDataInterface.removeAppRealtimeDataListener(this);
      } catch (Exception e) {}
    }
    appExecInterface = null;
    liveDataInterface= null;
  }

  // -----------------------------------------------------------------------------
  // Live-execution path view support
  // -----------------------------------------------------------------------------
  transient IAppRemoteInterface appExecInterface = null;

  /**
   * Toggles live execution view on/off. If on, a connection is attempted for the
   * IAppExecutionPathListener interface. If off, it closes that connection.
   */
  private void toggleLiveExecutionPath() {
    setViewLiveExecutionPath(viewExecutionPathMenu.isSelected());
  }

  /**
   * Enable/disable live execution path
   *
   * @param enable boolean
   */
  private void setViewLiveExecutionPath(boolean enable) {

    if (enable) {
      // Any earlier connection is removed first so this frame is never registered twice as a
      // listener.
      if (appExecInterface != null) {
        try {
          appExecInterface.removeAppExecutionPathListener(this);
          appExecInterface = null;
        } catch (Exception e) {}
      }
      // Live views need a saved file to find the running application. Otherwise a message is shown
      // and the interface stays null.
      if((designEditor.getDesign() == null) || (designEditor.getDesign().getSaveFile() == null)) {
        JOptionPane.showMessageDialog(this, LocaleData.getMessage("applicationnotsaved"), LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
        return;
      }
      appExecInterface = RuntimeApp.getRemoteInterface(designEditor.getDesign().getSaveFile());
      appExecInterface.addAppExecutionPathListener(this);
    } else {
      // The highlight is cleared before disconnecting so no stale path stays drawn.
      designEditor.highlightExecutionPath(null, null);
      if(appExecInterface != null) {
        appExecInterface.removeAppExecutionPathListener(this);
        appExecInterface = null;
      }
    }
  }
  // highlight color selectable from the Preferences
  Color execPathHighlightColor = null;

  /**
   * Get the highlight color for the execution path from the stored preferences
   * @return Color - default is red
   */
  public Color getExecPathHighlightColor() {
    // The color is read from preferences once and cached. setExecPathHighlightColor updates both
    // the cache and the stored value.
    if(execPathHighlightColor == null) {
      execPathHighlightColor = preferences.getColor(LINK_EXEC_HIGHLIGH_COLOR_KEY, Color.red);
    }
    return execPathHighlightColor;
  }

  public void setExecPathHighlightColor(Color color) {
    execPathHighlightColor = color;
    preferences.putColor(LINK_EXEC_HIGHLIGH_COLOR_KEY, color);
  }

  /**
   *
   * @return int
   */
  public int getAlignGridSize() {
    return preferences.getInt(ALIGN_GRID_SIZE, 10);
  }

  /**
   *
   * @param gridSize int
   */
  public void setAlignGridSize(int gridSize) {
    preferences.putInt(ALIGN_GRID_SIZE, gridSize);
  }

  /**
   * appExecPathReceived
   *
   * @param applicationPath File
   * @param executionPath ThreadExecutionPath[]
   * @see IAppExecutionPathListener
   */
  public void appExecPathReceived(File applicationPath,
                                  ThreadExecutionPath[] executionPath) {
    designEditor.highlightExecutionPath(executionPath, getExecPathHighlightColor());
  }

  /**
   * appExecPathConnectionClosed
   *
   * @see IAppExecutionPathListener
   */
  public void appExecPathConnectionClosed() {
    designEditor.highlightExecutionPath(null, null);
  }

  // --------------------------------------------------------------------------
  // Live data view support
  // --------------------------------------------------------------------------

  transient IAppRemoteInterface liveDataInterface = null;

  /**
   * Toggles live data view on/off. If on, a connection is attempted for the
   * IAppRealtimeDataListener interface. If off, it closes that connection.
   */
  private void toggleLiveDataView() {
    setViewLiveData(viewLiveDataMenu.isSelected());
  }

  /**
   * Enable/disable live data view
   *
   * @param enable boolean
   */
  private void setViewLiveData(boolean enable){

    if (enable) {
      // Any earlier connection is removed first so this frame is never registered twice as a
      // listener.
      if (liveDataInterface != null) {
        try {
          liveDataInterface.removeAppRealtimeDataListener(this);
          liveDataInterface = null;
        } catch (Exception e) {}
      }
      // Live data needs a saved file to find the running application. Otherwise a message is shown
      // and the interface stays null.
      if((designEditor.getDesign() == null) || (designEditor.getDesign().getSaveFile() == null)) {
        JOptionPane.showMessageDialog(this, LocaleData.getMessage("applicationnotsaved"), LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
        return;
      }
      liveDataInterface = RuntimeApp.getRemoteInterface(designEditor.getDesign().getSaveFile());
      liveDataInterface.addAppRealtimeDataListener(this);
    } else {
      designEditor.hideLiveDataView();
      if(liveDataInterface != null) {
        liveDataInterface.removeAppRealtimeDataListener(this);
        liveDataInterface = null;
      }
    }
  }

  /**
   * Show interface variables
   */
  private void viewAppVariables() {
    DesignVariableChooser chooser = new DesignVariableChooser(designEditor,
                                                              designEditor.getDesign(),
                                                              1,
                                                              false,
                                                              null,
                                                              Dialog.ModalityType.MODELESS);
    chooser.setLocationRelativeTo(this);
    chooser.setAsViewer();
    chooser.setVisible(true);
  }

  /**
   * realtimeDataReceived
   *
   * @param applicationPath File
   * @param engineInterface IAppRemoteInterface
   * @see IAppRealtimeDataListener
   */
  public void realtimeDataReceived(File applicationPath, IAppRemoteInterface engineInterface) {
    designEditor.showLiveDataView(engineInterface.getAppLiveData());
  }

  /**
   * realtimeDataConnectionClosed
   *
   * @see IAppRealtimeDataListener
   */
  public void realtimeDataConnectionClosed() {
    designEditor.hideLiveDataView();
  }

  /**
   * Create new AppBuilder application and displays it
   * @param args String[]
   */
  public static void main (String[] args) {
    try {
      // The look and feel must be set before any component is created. Components built earlier
      // keep the old look.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Throwable exp) {
      System.err.println(exp.getMessage());
      exp.printStackTrace(System.err);
    }
    AppBuilder app = args.length > 0 ? new AppBuilder(new File(args[0])) : new AppBuilder();
    app.setVisible(true);
  }

  /**
   * Handles changes to the design property of the design editor
   * @param evt PropertyChangeEvent
   */
  public void propertyChange(PropertyChangeEvent evt) {
    updateMenuToolBar();
    // A find and replace dialog works on the design it was made with, so it goes with that design.
    if (lastFindReplaceDialog != null) {
      lastFindReplaceDialog.dispose();
    }
  }

  public boolean isModernLayoutForToolbox() {
    return preferences.getBoolean(USE_MODERN_TOOLBOX_LAYOUT, false);
  }

  public void setModernLayoutForToolbox(boolean value) {
    boolean currentValue = preferences.getBoolean(USE_MODERN_TOOLBOX_LAYOUT, false);
    // Nothing is rebuilt when the value is unchanged. The preference is stored before the rebuild,
    // so it persists even if the rebuild fails.
    if(value != currentValue) {
      preferences.putBoolean(USE_MODERN_TOOLBOX_LAYOUT, value);
      try {
        if(value) {
          setupModernToolbox();
        } else {
          setupClassicToolbox();
        }
        // Components were swapped on a possibly visible frame, so the layout and paint are
        // refreshed.
        getContentPane().validate();
        getContentPane().repaint();
      } catch(Exception ex) {
        ex.printStackTrace(System.err);
      }
    }
  }

}
