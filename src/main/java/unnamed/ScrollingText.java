package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends Widget
{

    public boolean active = false;

    public int scrollOffset = 0;

    private int visibleRows = 0;

    private TextRenderer font;

    private char[] text;

    private short[][] grid;

    private ScrollBar scrollBar;

    private int drawX, drawY, drawWidth, drawHeight;
    private int topPadding = 12, rightPadding = 6;

    public ScrollingText()
    {

        super();

        text = new char[0];

        scrollBar = new ScrollBar(2);

        drawX = drawY = drawWidth = drawHeight = 0;

        active = false;
    }
    
    /**
     * Sets the font and the text shown in the scrollbox.
     */
    public final void setText(final TextRenderer font, final String text)
    {

        this.font = font;

        this.text = text.toCharArray();

        grid = font.wrapLines(this.text, drawWidth);

        active = (grid.length * (font.getHeight() + font.getLineSpacing())) > drawHeight;

        visibleRows = drawHeight / (font.getHeight() + font.getLineSpacing());

        scrollBar.total = grid.length * (font.getHeight() + font.getLineSpacing());
        scrollBar.visible = visibleRows * (font.getHeight() + font.getLineSpacing());
    }
    
    /**
     * Calculates the region which this text lines box covers.
     */
    public final void setBounds(final int x, final int y, final int width, final int height)
    {

        bounds.x = (short) x;
        bounds.y = (short) (y + (2 * topPadding));
        bounds.width = (short) width;
        bounds.height = (short) (height - (2 * topPadding));

        scrollBar.bounds.width = 7;
        scrollBar.bounds.x = (short) (bounds.x + bounds.width - scrollBar.bounds.width);
        scrollBar.bounds.y = (short) (bounds.y - topPadding);
        scrollBar.bounds.height = bounds.height;

        drawX = bounds.x;
        drawY = bounds.y;
        drawWidth = bounds.width - scrollBar.bounds.width - (2 * rightPadding);
        drawHeight = bounds.height;
    }

    public final void paint(final Graphics g)
    {

        if (active)
        {

            font.drawLines(g, text, grid, drawX, drawY - (scrollOffset % (font.getHeight() + font.getLineSpacing())), drawWidth, 1, scrollOffset / (font.getHeight() + font.getLineSpacing()), visibleRows);

            scrollBar.offset = (scrollOffset < 0) ? 0 : (scrollOffset > (scrollBar.total - scrollBar.visible)) ? (scrollBar.total - scrollBar.visible) : scrollOffset;
            scrollBar.paint(g);
        }
        else
        {

            font.drawLines(g, text, grid, drawX, drawY, drawWidth + 7 + (2 * rightPadding), 1, 0, visibleRows);
        }
    }

    public final void onKey(final char key)
    {

        switch (key)
        {

            case '\u0006':
            case '8':
                if (!active)
                    break;

                scrollOffset += 30;
                if (scrollOffset < (grid.length - visibleRows) * (font.getHeight() + font.getLineSpacing()))
                    break;

                scrollOffset = (grid.length - visibleRows) * (font.getHeight() + font.getLineSpacing());
                break;

            case '\u0005':
            case '2':
                if (!active)
                    break;

                scrollOffset -= 30;

                if (scrollOffset < 0)
                    scrollOffset = 0;

                break;
        }
    }
}
