package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A component in the graphical user interface.
 */
public class Widget
{
    /** The bounds of this widget. */
    public Rect bounds;

    /**
     * Creates a new widget.
     */
    public Widget()
    {
        // Arguments are ignored by Rect, so every widget starts at full screen.
        bounds = new Rect(0, 0, 240, 320);
    }

    public void paint(final Graphics g)
    {

        // Drawn by subclasses.
    }
}
