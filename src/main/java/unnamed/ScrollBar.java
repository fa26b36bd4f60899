/*
 * Draws a vertical scrollbar inside its bounds: a border, a filled track, and a highlighted thumb
 * whose position and size are offset and visible scaled against total.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends Widget
{

    public int total, offset, visible;
    private int borderColor, fillColor, highlightColor;
    private int borderWidth = 1;
    
    public ScrollBar(final int border)
    {

        borderColor = 0xFFAFAFAF;
        fillColor = 0xFFAFAFAF;
        highlightColor = 0xFFFFFFFF;
        borderWidth = border;

        total = offset = visible = 0;
    }

    public final void paint(final Graphics g)
    {

        // Nothing is drawn when all content fits or total is zero, which also avoids dividing by
        // zero below.
        if (total < visible || total <= 0)
        {
            g.setClip(0, 0, 240, 320);
            return;
        }

        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);

        // Draw scrollbar 
        g.setColor(borderColor);
        for (int i = 0; i < borderWidth; i++)
            g.drawRect(bounds.x + i, bounds.y + i, bounds.width - 1 - (i << 1), bounds.height - 1 - (i << 1));


        g.setColor(fillColor);
        g.fillRect(bounds.x + borderWidth, bounds.y + borderWidth, bounds.width - (borderWidth << 1), bounds.height - (borderWidth << 1));


        g.setColor(highlightColor);
        // Example: an inner height of 96 with total 300, visible 150 and offset 60 gives a thumb
        // 19 pixels down and 48 tall.
        g.fillRect(bounds.x + borderWidth, bounds.y + borderWidth + ((offset * (bounds.height - (borderWidth << 1))) / total), bounds.width - (borderWidth << 1), (visible * (bounds.height - (borderWidth << 1))) / total);

        g.setClip(0, 0, 240, 320);
    }

}
