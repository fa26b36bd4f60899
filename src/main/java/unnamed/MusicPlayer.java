/*
 * Keeps one instance that loads every known sound file into memory when it is constructed, plus a
 * static table of six Player slots that playTrack and loadTrack fill with MIDI players built from
 * those bytes. playTrack reuses a player already in a slot and only loads a new one when the slot
 * is empty. stopTrack, releaseAll and loadTrack act on the same shared slots. Failures are caught
 * and printed or ignored.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import game.movisol.MainCanvas;

public final class MusicPlayer
{

    private static byte volume = 100;
    private ByteArrayInputStream stream = null;
    private byte[][] sounds;
    /**
     * Takes the knownNames array, so sound indices match those returned by indexOfTrack.
     */
    private String[] soundNames = knownNames;
    private static Player[] players = new Player[6];
    private static String[] knownNames = new String[]{ MainCanvas.pageFlipSound,MainCanvas.bellSound};
    private static MusicPlayer instance;

    private static int[] trackLengths = new int[]{ 290, 375 };
    private MusicPlayer()
    {

        sounds = new byte[soundNames.length][];

        for (byte i = 0; i < sounds.length; i++)
        {

            sounds[i] = ResourceLoader.getInstance().readResource(soundNames[i]);
        }
    }
    
    public static MusicPlayer getInstance()
    {
        // A failed construction leaves instance null, so callers may receive null and later calls
        // try again.
        if (instance == null){
            try
            {
                instance = new MusicPlayer();
            } catch (final Exception e){ }
        }
        return instance;
    }

    public static void stopTrack(final int trackIndex)
    {
        try
        {
            players[trackIndex].stop();
        } catch (final Exception ignored)
        { 
            
        }
    }
    
    /**
     * Stops and destroys all known players.
     */
    public final void releaseAll()
    {

        if (players != null)
        {
            try
            {

                // Any exception ends the loop and leaves the later slots as they are.
                for (int i = 0; i < 6; i++)
                {

                    if (players[i] != null)
                    {

                        players[i].stop();
                        players[i].close();
                        players[i] = null;
                    }
                }
            } catch (final Exception ignored)
            { }
        }
    }
    public static byte indexOfTrack(final String fileName)
    {
        for (byte i = 0; i < knownNames.length; i++)
            if (fileName.equals(knownNames[i]))
                return i;
        // -1 when the name is not one of knownNames.
        return -1;
    }
    
    /**
     * Plays a loaded sound track.
     */
    public final void playTrack(final int trackIndex)
    {

        // Only indices of loaded sounds are accepted, even though players has six slots.
        if (trackIndex >= 0 && trackIndex < sounds.length)
        {

            try
            {

                if (players[trackIndex] != null)
                {

                    // A player that is already started is left alone; if getState throws, control
                    // falls through and a fresh player is loaded.
                    if (players[trackIndex].getState() != Player.STARTED)
                        players[trackIndex].start();

                    return;
                }
            } catch (final Exception ignored){ }
            try
            {

                // Reached only when the slot is null: the track is loaded first.
                loadTrack(trackIndex, false);
                // Volume is set after start; if loadTrack failed, the slot is null and this start
                // throws into the catch below.
                players[trackIndex].start();

                ((VolumeControl) players[trackIndex].getControl("javax.microedition.media.control.VolumeControl")).setLevel(volume);

                stream = null;
            } catch (final Exception err)
            {
                System.out.println("error in main play" + err);
            }

        }
        else
        {
            System.out.println("its coming in soundindex condition");
        }
    }
    
    /**
     * Loads a sound track.
     */
    public final void loadTrack(final int trackIndex, final boolean loop)
    {

        // Load the respective track.
        try
        {
     
        	// Loads the sound of trackIndex into its slot, closing the player it replaces.
        	stream = new ByteArrayInputStream(sounds[trackIndex]);
            if (players[trackIndex] != null)
                players[trackIndex].close();
            // Creates a MIDI player over the in-memory bytes; a null sound makes the stream
            // constructor throw first, so the old player stays.
            players[trackIndex] = Manager.createPlayer(stream, "audio/midi");
            // A loop count of -1 repeats indefinitely.
            if (loop)
                players[trackIndex].setLoopCount(-1);
   
                    if(players[trackIndex]!=null)
                   	 System.out.println("Calling the method not null");
                    
               System.out.println("Calling the method  ----"+sounds[trackIndex]);
               stream = null;
        } catch (final Exception err)
        {
        	System.out.println("Error while loading the music");
        }

    }

}
