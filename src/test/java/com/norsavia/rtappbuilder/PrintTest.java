/*
 * Renders a design's printout page by page into white images through DesignPrinter, then counts
 * non-white pixels to check the result. Sheets should print as half-size tiles, followed by the
 * configuration report. The print helper shows the design in an editor and hands its sheet GUIs to
 * the printer. It then calls print with rising page indexes until NO_SUCH_PAGE.
 */
package com.norsavia.rtappbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.TestGui;
import com.norsavia.components.logmessage.LogMessage;
import com.norsavia.design.Design;
import com.norsavia.design.DesignSheet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * File > Print: the sheets tiled at half size, then the configuration report, as AppBuilder.print
 * hands the editor's sheets to a DesignPrinter.
 */
class PrintTest {
  private static final int WHITE = Color.white.getRGB();

  /** Letter paper with an imageable area of 468 x 648 at 72,72: a tile holds 852 x 1212 sheet px. */
  private static PageFormat letter() {
    Paper paper = new Paper();
    paper.setSize(612, 792);
    paper.setImageableArea(72, 72, 468, 648);
    PageFormat format = new PageFormat();
    format.setPaper(paper);
    return format;
  }

  private static void add(Design d, DesignSheet s, String name, int x, int y) throws Exception {
    ((LogMessage) TestGui.place(d, s, LogMessage.class, name, x, y).getGAppBean()).setMessage("message of " + name);
  }

  /** Prints every page of the design shown in an editor, until NO_SUCH_PAGE. */
  private static List<BufferedImage> print(Design design) throws Exception {
    DesignPrinter printer = new DesignPrinter(TestGui.showEditor(design, 1000).getDesignSheetGUIs());
    PageFormat format = letter();
    List<BufferedImage> pages = new ArrayList<>();
    // Capped at 20 pages, so a printer that never answers NO_SUCH_PAGE fails with an
    // AssertionError rather than looping. The call that answers NO_SUCH_PAGE adds no page.
    while (pages.size() < 20) {
      // Each page starts as a fresh white letter-size image, so any non-white pixel was drawn by
      // print.
      BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = page.createGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, 612, 792);
      int index = pages.size();
      if (TestGui.onEdt(() -> printer.print(g, format, index)) == Printable.NO_SUCH_PAGE) {
        return pages;
      }
      pages.add(page);
    }
    throw new AssertionError("no end of pages");
  }

  private static int ink(BufferedImage page, int x, int y, int w, int h) {
    int n = 0;
    for (int i = x; i < x + w; i++) {
      for (int j = y; j < y + h; j++) {
        // Counts every pixel that is not pure white; a 24 px box covers 576 pixels, and the tests
        // ask for more than 50.
        n += page.getRGB(i, j) == WHITE ? 0 : 1;
      }
    }
    return n;
  }

  @Test
  void sheetsPrintAsTilesThenTheReport() throws Exception {
    TestGui.newHome();
    Design design = new Design();
    DesignSheet big = new DesignSheet();
    DesignSheet small = new DesignSheet();
    design.addSheet(big);
    design.addSheet(small);
    // A tile spans 426 x 606 page px. Near and Right fall in the first tile and Far at 1500,1300
    // in the second column and row, while Alone gives the small sheet a single tile.
    add(design, big, "Near", 40, 40);
    add(design, big, "Right", 760, 40);
    add(design, big, "Far", 1500, 1300);
    add(design, small, "Alone", 100, 100);

    List<BufferedImage> pages = print(design);

    // 2 x 2 tiles, 1 tile, then one report page per sheet
    assertEquals(7, pages.size());
    for (int i = 0; i < 7; i++) {
      // The pixel at 520,660 is inked on the five tile pages and blank on the two report pages.
      assertEquals(i < 5, pages.get(i).getRGB(520, 660) != WHITE, "page frame on page " + i);
    }
    // each box of 48 px prints as 24 px at imageable origin + 20 + half its sheet position - tile offset
    assertTrue(ink(pages.get(0), 92 + 20, 92 + 20, 24, 24) > 50, "Near");
    assertTrue(ink(pages.get(0), 92 + 380, 92 + 20, 24, 24) > 50, "Right, near the tile's right edge");
    // Far: 1500 / 2 - 426 = 324 and 1300 / 2 - 606 = 44 within page 3, so its box starts at
    // 416,136.
    assertTrue(ink(pages.get(3), 92 + 750 - 426, 92 + 650 - 606, 24, 24) > 50, "Far, off the editor's view");
    for (int i = 0; i < 5; i++) {
      BufferedImage page = pages.get(i);
      // The top and left margins stay white on every tile page.
      assertEquals(0, ink(page, 0, 0, 612, 72) + ink(page, 0, 0, 72, 792), "ink outside the imageable area, page " + i);
    }
  }

  @Test
  void reportOfManyComponentsRunsOverPagesShowingEveryRow() throws Exception {
    TestGui.newHome();
    Design design = new Design();
    DesignSheet sheet = new DesignSheet();
    design.addSheet(sheet);
    for (int i = 0; i < 40; i++) {
      // Eight per row, 70 px apart, in five rows 80 px apart: x 60..550 and y 60..380, all within
      // one sheet tile.
      add(design, sheet, "Msg" + i, 60 + 70 * (i % 8), 60 + 80 * (i / 8));
    }

    List<BufferedImage> pages = print(design);

    assertTrue(pages.size() > 2, "one sheet page and more than one report page");
    // right of the text, only the line under each row is drawn: one line per whole row printed
    int rowLines = 0;
    for (BufferedImage page : pages.subList(1, pages.size())) {
      for (int y = 0; y < 792; y++) {
        // A run of ink in column 480 is counted once, at its top pixel, so each row line counts as
        // one however thick it is.
        rowLines += page.getRGB(480, y) != WHITE && (y == 0 || page.getRGB(480, y - 1) == WHITE) ? 1 : 0;
      }
    }
    // 40 lines means every component's row was printed exactly once across the report pages, with
    // none lost or repeated at a page break.
    assertEquals(40, rowLines);
  }
}
