package unnamed;

/**
 * Holds the menu panel sprite with the start time of its animation, and maps the key codes of the
 * phone to the characters the screens switch on.
 */
public final class AppController
{

    /** The sprite this controller draws. */
    public Sprite sprite;

    /** Time at which the panel animation started; -1 while it has not started. */
    public long startTime = -1L;

    public AppController(final Sprite sprite)
    {

        this.sprite = sprite;
    }

    /**
     * Maps a key code to '\0' left soft key, '\1' right soft key, '\2' fire, '\3' left, '\4' right,
     * '\5' up and '\6' down; any other key gives '\b'.
     */
    public static char keyToChar(final int keyCode)
    {

        // Only these seven negative codes map to a character; every other code, digit keys
        // included, gives '\b'.
        switch (keyCode)
        {

            case -6:
            return '\0';

            case -7:
            return '\1';

            case -5:
            return '\2';

            case -3:
            return '\3';

            case -4:
            return '\4';

            case -1:
            return '\5';

            case -2:
            return '\6';

            default:
            return '\b';
        }
    }
}
