package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image, with animations made of them.
 * <p>
 * The .ajo data is ASCII numbers and names separated by '^' (white space around each is ignored):
 * the image name under /x/; the frame count, then per frame its region in the image x, y, width,
 * height and the offset it is drawn at from the given point; the animation count, then per
 * animation its frame count and per frame the frame index and how long it shows in ms.
 */
public final class Sprite
{

    private Image image;

    private short[][] frames;

    private short[][] animations;

    /**
     * Reads the sprite from .ajo data; no caller gives the other two arguments a meaning, and they
     * are not used.
     */
    public Sprite(final byte[] data, final int reserved, final boolean reservedFlag)
    {

        // splitCaret gives null for an empty part (see KeysAndTextRulesTest), so an empty field
        // makes trim() throw a NullPointerException.
        final String[] parts = GameUtil.splitCaret(new String(data), '^');

        image = ResourceLoader.loadImage(parts[0].trim());

        // Cursor into parts; every read below advances it, so fields must come in exactly the
        // order of the class comment.
        int p = 1;

        // Six shorts per frame: region x, y, width, height, then the x and y offset added when
        // drawing.
        frames = new short[Integer.parseInt(parts[p++].trim())][6];

        for (int i = 0; i < frames.length; i++)
            for (int j = 0; j < 6; j++)
                frames[i][j] = Short.parseShort(parts[p++].trim());

        animations = new short[Integer.parseInt(parts[p++].trim())][];

        for (int i = 0; i < animations.length; i++)
        {

            // The count is of frames, and each frame takes two shorts (index, then ms). So
            // "2^0^100^1^150" gives {0, 100, 1, 150}.
            animations[i] = new short[2 * Integer.parseInt(parts[p++].trim())];

            for (int j = 0; j < animations[i].length; j++)
                animations[i][j] = Short.parseShort(parts[p++].trim());
        }
    }

    public final int getFrameWidth(final int frame)
    {

        return frames[frame][2];
    }

    public final int getFrameHeight(final int frame)
    {

        return frames[frame][3];
    }

    /**
     * Draws a frame at its offset from (x, y), with the given transform of
     * {@link javax.microedition.lcdui.game.Sprite}.
     */
    public final void drawFrame(final Graphics g, final int frame, final int x, final int y, final int transform)
    {

        final short[] f = frames[frame];

        g.drawRegion(image, f[0], f[1], f[2], f[3], transform, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the frame of an animation that shows at the given time since its start; past its end it
     * starts again when looping, else it keeps its last frame.
     */
    public final void drawAnimation(final Graphics g, final int animation, long time, final int x, final int y, final int transform, final boolean loop)
    {

        final short[] anim = animations[animation];

        int total = 0;

        for (int i = 1; i < anim.length; i += 2)
            total += anim[i];

        // When not looping, time is left as is, and the walk below stops on the last frame.
        if (loop)
            time %= total;

        int i = 0;

        // Stopping two short of the end keeps the last frame once time passes all durations. For
        // durations 100, 150, 200 and time 260: 260-100 is 160, 160-150 is 10, and frame index
        // anim[4] shows. With loop, 710 first becomes 710 % 450 = 260.
        for (; i < anim.length - 2 && time >= anim[i + 1]; i += 2)
            time -= anim[i + 1];

        drawFrame(g, anim[i], x, y, transform);
    }
}
