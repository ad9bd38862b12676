/*
 * Draws a comment as a pale yellow note sized to fit its text. Sizing and painting use one shared
 * FontMetrics taken from a 1x1 offscreen image, so the bounds can be computed without the sheet's
 * graphics. getBounds is recomputed from the comment's text and location on every call, and paint
 * draws the lines inside that box with the same padding.
 */
package com.norsavia.design.gui;

import com.norsavia.design.DesignComment;
import com.norsavia.design.DesignElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Draws a comment as its text in a note box.
 */
public class DesignCommentGUI extends DesignElementGUI {
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private static final FontMetrics METRICS =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);
    private static final int PAD = 6;
    private final DesignComment comment;

    /**
     * @param comment the comment drawn
     */
    public DesignCommentGUI(DesignComment comment) {
        this.comment = comment;
    }

    @Override
    public DesignElement getDesignElement() {
        return comment;
    }

    private String[] getLines() {
        // The limit -1 keeps trailing empty strings, so a text ending in a newline gets an extra
        // blank line and an empty text still counts as one line.
        return comment.getText().split("\n", -1);
    }

    @Override
    public Rectangle getBounds() {
        Point p = comment.getGuiLocation();
        // The width is the widest line plus padding on both sides, but never under 20 px; for
        // example, a 50 px line gives 62.
        int width = 20;
        for (String line : getLines()) {
            width = Math.max(width, METRICS.stringWidth(line) + 2 * PAD);
        }
        return new Rectangle(p.x, p.y, width, getLines().length * METRICS.getHeight() + 2 * PAD);
    }

    @Override
    public void paint(JComponent sheet, Graphics2D g) {
        Rectangle b = getBounds();
        g.setColor(new Color(255, 255, 204));
        g.fillRect(b.x, b.y, b.width, b.height);
        Stroke stroke = g.getStroke();
        g.setStroke(new BasicStroke(isSelected() ? 3f : 1f));
        g.setColor(isSelected() ? Color.blue : Color.gray);
        g.drawRect(b.x, b.y, b.width, b.height);
        g.setStroke(stroke);
        g.setColor(Color.black);
        g.setFont(FONT);
        // The first baseline sits one ascent below the top padding, and each later line moves down
        // by the font height, the same step getBounds uses for the height.
        int y = b.y + PAD + METRICS.getAscent();
        for (String line : getLines()) {
            g.drawString(line, b.x + PAD, y);
            y += METRICS.getHeight();
        }
    }
}
