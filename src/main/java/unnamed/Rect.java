package unnamed;

/**
 * Fields are always the full 240 by 320 screen; callers set them directly.
 */
public final class Rect
{

    /** The position and size of this rectangle. */
    public short x = 0, y = 0, width = 240, height = 320;
    
    /**
     * Creates a new Rect covering the whole screen; the arguments are ignored.
     */
    public Rect(final int x, final int y, final int width, final int height)
    {

    }
}
