/*
 * Reads bundled resources under the /x/ path as Image objects or as raw bytes, through a lazily
 * created single instance. Errors are printed and reported as null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{

    private static ResourceLoader instance;
    
    /**
     * Returns the only instance of this utility class.
     */
    public static ResourceLoader getInstance()
    {

        if (instance == null)
            instance = new ResourceLoader();

        return instance;
    }
    
    /**
     * Loads an image from the /x/ resource directory.
     */
    public static Image loadImage(final String name)
    {

        try
        {

            return Image.createImage("/x/" + name);
        }
        catch (final IOException err)
        {

            err.printStackTrace();

            return null;
        }
    }
    
    /**
     * Loads a resource file.
     */
    public final byte[] readResource(final String name)
    {

        try
        {

            // getResourceAsStream returns null for a missing resource; the first read then throws,
            // and the method returns null.
            final DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/x/" + name));

            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            final byte[] cache = new byte[100];

            // Copies the data in 100-byte chunks until the end of the stream, so a resource of any
            // size is read.
            for (int len = stream.read(cache); len != -1; len = stream.read(cache))
                buffer.write(cache, 0, len);

            stream.close();

            return buffer.toByteArray();
        }
        catch (final Exception e)
        {

            System.out.println("Err loading " + name + ": " + e.getMessage());

            return null;
        }
    }
}
