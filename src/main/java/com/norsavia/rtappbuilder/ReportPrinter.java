/*
 * Prints a report of each component's configuration as paged two-column tables of bean name and
 * report lines. The first print call lays out every page at once: for each sheet GUI in order, it
 * takes the components that sit on that sheet and have a non-empty configuration report, and it
 * fills a page until the next row would overflow. Each sheet starts on a fresh page. The page list
 * is cached, and every call only draws the page asked for, returning NO_SUCH_PAGE once pageIndex
 * runs past the list.
 */
package com.norsavia.rtappbuilder;

import com.norsavia.design.Design;
import com.norsavia.design.DesignComponent;
import com.norsavia.designboard.DesignSheetGUI;
import com.norsavia.utils.ui.MultiLineTableCellRenderer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Class that handles printing report of configurations on each component on the canvas
 *
 */
public class ReportPrinter implements Printable {

    /**
     * Margins applied inside the imageable area on each side; both the layout and the drawing
     * subtract them twice.
     */
    private final int PRINT_TOP_BOTTOM_MARGIN = 50;
    private final int PRINT_RIGHT_LEFT_MARGIN = 50; 
    DesignSheetGUI[] sheetGUIs;
    /**
     * Stays null until the first print call, then holds every page; it is built once, from that
     * call's PageFormat.
     */
    ArrayList<ReportPageInfo> pages = null;

    /**
     * CTOR
     * @param sheetGUIs canvas GUI of the components to report the configuration on
     */
    public ReportPrinter(DesignSheetGUI[] sheetGUIs) {
        this.sheetGUIs = sheetGUIs;
    }

    /**
     * Handles calls from the Java print framework for each page that needs to be produced:
     * Print the 'pageIndex'-th page (zero based)
     *
     * @param graphics
     * @param pageFormat
     * @param pageIndex
     * @return PAGE_EXISTS if pageIndex is valid; NO_SUCH_PAGE otherwise
     * @throws PrinterException
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // Pagination happens only on the first call, and later calls reuse the cached pages.
        if (pages == null) {
            pages = new ArrayList<ReportPageInfo>();

            int maxTableHeight; // max table height
            
            DesignComponent comp;
            ReportPageInfo page = null;

            // Example: an imageable width of 468 gives a table width of 468 - 100 = 368.
            int tableWidth = (int) (pageFormat.getImageableWidth() - PRINT_RIGHT_LEFT_MARGIN * 2);
            maxTableHeight = (int) (pageFormat.getImageableHeight() - PRINT_TOP_BOTTOM_MARGIN * 2);
            for (DesignSheetGUI sheetGUI : sheetGUIs) {
                Design design = sheetGUI.getDesign();
                
                for (Iterator<DesignComponent> itr = design.getComponentList().iterator(); itr.hasNext();) {
                    comp = itr.next();
                    
                    // A component is reported only if its sheet is the very same object as this
                    // GUI's sheet and its report has at least one line.
                    if ( (comp.getSheet() == sheetGUI.getDesignSheet()) && (comp.getGAppBean().getConfigurationReport().length != 0) ) {
                        if (page == null) {
                            // The page is created with the pageIndex of the call that triggers the
                            // layout.
                            page = new ReportPageInfo(pageIndex, sheetGUI.getSheetTitle(), tableWidth, maxTableHeight);
                        }
                        // A refused component becomes the first row of a fresh page, and a page
                        // always accepts its first row.
                        if (!page.addComponentToReportPage(comp)) {
                            pages.add(page);
                            page = new ReportPageInfo(pageIndex, sheetGUI.getSheetTitle(), tableWidth, maxTableHeight);
                            page.addComponentToReportPage(comp);
                        }
                    }
                }
                // Closes the sheet's last page; a sheet with no reportable components adds no
                // page.
                if (page != null) {
                    pages.add(page);
                    // each sheet starts on a new page
                    page = null;
                }
            }
        }

        // If no component at all has a report, pages is empty and page 0 already returns
        // NO_SUCH_PAGE.
        if (pageIndex < pages.size()) {
            // The page number passed for printing is one-based.
            pages.get(pageIndex).print((Graphics2D) graphics, pageFormat, pageIndex + 1);
        } else {
            return Printable.NO_SUCH_PAGE;
        }

        return Printable.PAGE_EXISTS;
    }


    /**
     * Page info for a single page which is a table with component name and config report columns
     */
    class ReportPageInfo extends AbstractTableModel{

        private final int pageNumber;
        private final String sheetName;
        private final ArrayList<DesignComponent> components;
        int tableWidth;
        private final int maxTableHeight;
        JTable table;
        MultiLineTableCellRenderer multiLineCellRenderer;
        
        public ReportPageInfo(int pageNumber, String sheetName, int tableWidth, int maxTableHeight) {
            this.pageNumber = pageNumber;
            this.sheetName = sheetName;
            this.tableWidth = tableWidth;
            this.maxTableHeight = maxTableHeight;            
            components = new ArrayList<DesignComponent>();
            table = new JTable();
            // The table is sized up front so its preferred size and row height are available while
            // rows are added.
            table.setSize(tableWidth, maxTableHeight);
            // The page acts as its own table model.
            table.setModel(this);
            multiLineCellRenderer = new MultiLineTableCellRenderer();
            // The report column has class String[], so its lines go through the multi-line
            // renderer.
            table.setDefaultRenderer(String[].class, multiLineCellRenderer);
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public String getSheetName() {
            return sheetName;
        }
        public boolean addComponentToReportPage(DesignComponent comp) {
            // A row that would cross maxTableHeight (the table is printed 5 units inside the clip)
            // starts a new page instead, so no row is cut off. A page always takes its first row.
            if (!components.isEmpty() && table.getPreferredSize().height + table.getRowHeight() + 5 > maxTableHeight) {
                return false;
            }
            components.add(comp);
            // Refreshes the table so its preferred height includes the new row before the next fit
            // check.
            fireTableStructureChanged();
            return true;
        }

        public void print(Graphics2D graphics, PageFormat pageFormat, int pageNumber) {

            table.setSize(new Dimension(tableWidth, maxTableHeight));

            // Uses the String renderer's font to measure the names.
            Font cellFont = ((DefaultTableCellRenderer)table.getDefaultRenderer(String.class)).getFont();
            FontMetrics fontMetrics = ((DefaultTableCellRenderer)table.getDefaultRenderer(String.class)).getFontMetrics(cellFont);
            
            int maxColWidth = 0;
            Rectangle2D rect;
            for (Iterator<DesignComponent> it = components.iterator(); it.hasNext();) {
                DesignComponent comp = it.next();
                // Finds the widest component name on this page in pixels.
                rect = fontMetrics.getStringBounds(comp.getName(), graphics);
                if (rect.getBounds().getWidth() > maxColWidth) {
                    maxColWidth = rect.getBounds().width;
                }
            }

            TableColumn nameCol = table.getColumnModel().getColumn(0);
            // The name column is fixed at the widest name plus 20, and the property column takes
            // the rest; example: imageable width 468 and widest name 80 give 100 and 468 - 100 -
            // 100 = 268.
            nameCol.setMinWidth( maxColWidth + 20);
            nameCol.setMaxWidth( maxColWidth + 20);
            nameCol.setPreferredWidth( maxColWidth + 20);
            nameCol.setWidth( maxColWidth + 20);
            int propWidth = ((int) pageFormat.getImageableWidth() - PRINT_RIGHT_LEFT_MARGIN * 2) - maxColWidth - 20;
            TableColumn propCol = table.getColumnModel().getColumn(1);
            propCol.setMinWidth(propWidth);
            propCol.setMaxWidth(propWidth);
            propCol.setPreferredWidth(propWidth);
            propCol.setWidth(propWidth);

            Graphics2D g2d = (Graphics2D) graphics.create();
            // Limits drawing to the area inside the margins.
            g2d.clipRect((int) pageFormat.getImageableX() + PRINT_RIGHT_LEFT_MARGIN, (int) pageFormat.getImageableY() + PRINT_TOP_BOTTOM_MARGIN, (int) pageFormat.getImageableWidth() - PRINT_RIGHT_LEFT_MARGIN * 2, (int) pageFormat.getImageableHeight() - PRINT_TOP_BOTTOM_MARGIN * 2);

            // Origin moved 5 units inside the clipped area, the same 5 allowed for in the fit
            // check.
            g2d.translate((int) pageFormat.getImageableX() + PRINT_RIGHT_LEFT_MARGIN + 5, (int) pageFormat.getImageableY() + PRINT_TOP_BOTTOM_MARGIN + 5);
            table.print(g2d);
            // Only the copy is disposed, so the caller's graphics keep their state.
            g2d.dispose();
        }

        public int getRowCount() {
            return components.size();
        }

        public int getColumnCount() {
            return 2;
        }

        /**
         * Column 0 holds the bean name and any other column holds the report lines as a String[].
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0)
                return  components.get(rowIndex).getGAppBean().getName();            
            else 
                return components.get(rowIndex).getGAppBean().getConfigurationReport();
            
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return (columnIndex == 0) ? String.class : String[].class;
        }

        @Override
        public String getColumnName(int column) {
            return (column == 0) ? "Name" : "Properties";
        }
    }

}
