/*
 * Printable that prints every design sheet in array order and then passes any later page index to
 * a ReportPrinter. Page counts and print preparation happen once, on the first call. For example,
 * with sheets of 2 and 3 pages, indexes 0 and 1 are sheet 0 and indexes 2 to 4 are sheet 1's local
 * pages 0 to 2. Index 5 becomes page 0 of the report.
 */
package com.norsavia.rtappbuilder;

import com.norsavia.designboard.DesignSheetGUI;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class DesignPrinter implements Printable
{
    DesignSheetGUI[] sheets;
    int[] numSheetPages = null;
    ReportPrinter reportPrinter = null;

    public DesignPrinter(DesignSheetGUI[] sheetGUIs)
    {
        this.sheets = sheetGUIs;
    }
    
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
            throws PrinterException 
    {
        // Counts are computed only on the first call, using that call's PageFormat, and are reused
        // on every later call.
        if (numSheetPages == null) 
        {
            numSheetPages = new int[sheets.length];
            for (int i = 0; i < sheets.length; i++) 
            {
                sheets[i].prepareForPrint();
                numSheetPages[i] = sheets[i].numPrintPages(pageFormat);
            }
        }
        
        int sheetPageIndex = pageIndex;
        for (int i = 0; i < sheets.length; i++) 
        {
            if (sheetPageIndex < numSheetPages[i]) 
            {
                sheets[i].print(graphics, pageFormat, sheetPageIndex);
                return PAGE_EXISTS;
            }
            // The sheet's page count is subtracted so that the index becomes local to the next
            // sheet.
            sheetPageIndex -= numSheetPages[i];
        }
        
        if (reportPrinter == null) 
        {
            // The report printer is created once, on the first index past the last sheet page, and
            // reused after that.
            reportPrinter = new ReportPrinter(sheets);
        }
        
        // The return value of ReportPrinter decides whether this leftover index is an existing
        // page.
        return reportPrinter.print(graphics, pageFormat, sheetPageIndex);
    }
}
