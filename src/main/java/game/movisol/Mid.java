package game.movisol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.GameUtil;

/**
 * The MIDlet entry point of the game.
 */
public class Mid extends MIDlet implements Runnable, CommandListener{
	/*
	 * Starts the game and runs the loop inside run().
	 */
			
	/** Reference to the display. */
	private Display display;
	/** Reference to the thread.*/
	private Thread thread;
	/** Reference to this.*/
	public static Mid instance;
	public static String version;
	
	/** Canvas that's being shown to the user. */
	public static MainCanvas canvas;
		
	// parameters of the GMG connection
	private static String mode = "";
	public static String serverUrl = "";
	private static boolean gmgEnabled = false;
	
	/** Whether a move plays its sound (screen 3, yes or no). */
	public static boolean soundOn = true;
	
	/**
	 * The IDs of certain levels.
	 */
	public static short[] levelIds = new short[]
    {0,
    1, 
    2, 3,
    4
    };
	
	/**
	 * Strings for the language options
	 */
	public static final String languageNames[] = { "English", "Fran\u00e7ais", "Deutsch", "Italiano", "Espa\u00f1ol" };
	
	/**
	 * The language codes corresponding to each language name. Same order.
	 */
	public static String languageCodes[] =  { "en", "fr", "de", "it", "es" };
	
	//Selections/Options
	public static int savedLanguage = -1;
	 
	public static boolean savedSound = false; //If Sound enabled?
	
	public static boolean hasPlayed = false; //Set when the "Play status" record store has records
	
	/**Initializes a new instance of {@link Mid}.*/
	public Mid(){
		
	}
	
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}
	
	protected final void quit(){
		try {
			destroyApp(true);
			notifyDestroyed();
		} catch (MIDletStateChangeException e) {e.printStackTrace();}
		
		//dereference references
		instance = null;
	}
	
	/**Called on pause.*/
	public void pauseApp(){
		// The hide/show pair lets the canvas run its own pause and resume handling without the
		// MIDlet leaving the screen.
		if (canvas != null) {
			canvas.hideNotify();
			canvas.showNotify();			
		}
	}
	
	/**
	 * Called on app startup.
	 */
	public void startApp(){
		// startApp is called again after each pause; the instance check makes sure the thread and
		// display are only set up once.
		if (instance == null) {
			instance = this;
			display = Display.getDisplay(this);
			thread = new Thread(this);
			thread.start();
		}
		if (canvas != null && display.getCurrent() != canvas) { display.setCurrent(canvas); }
	}
	
	/**
	 * Loads the state, starts the game loop and quits when it ends.
	 */
	public void run(){
		version = instance.getAppProperty("MIDlet-Version");
		
		loadState();
		// -----------------------------------------------------
		// GMG: MIDLET START
		// -----------------------------------------------------
		mode = instance.getAppProperty("GMG-Mode");
		serverUrl = instance.getAppProperty("GMG-URL");
		// if the GMG mode is turned on, and a URL is specified
		if (mode != null && mode.toLowerCase().compareTo("on") == 0 && ( serverUrl != null && !serverUrl.equals("") || mode.toLowerCase().compareTo("off") == 0 ))
			gmgEnabled = true;
		else
			gmgEnabled = false;
		// This must run before filterLevels, which reads hasPlayed to decide whether level 2 is
		// left out.
		checkPlayStatus();
		filterLevels();
		
		// ----------------------------------------------------------------------------------
		// GMG: CANVAS STARTUP
		// ----------------------------------------------------------------------------------
		if (canvas == null) {
			canvas = new MainCanvas();
			display.setCurrent(canvas);
		}
		// This blocks the worker thread until the loop ends, and the MIDlet quits only after that.
		canvas.runGameLoop(); //Start our game loop...
		
		// ----------------------------------------------------------------------------------
		// GMG: ON EXIT
		// ----------------------------------------------------------------------------------
		quit();
		
	}
		
	/**
	 * Stores the  game state to records
	 */
	public static void saveState (){
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			
			//five bytes
			dout.writeInt(savedLanguage);
			dout.writeBoolean(savedSound);

			// The record holds 5 bytes before encryption: a 4-byte int language followed by a 1-byte
			// boolean sound flag. loadState reads them back in the same order.
			writeRecord("movisol", bout.toByteArray());
			
			try { bout.close(); }
			catch (IOException e) { e.printStackTrace(); }
			
			dout.close();
			bout.close();
			
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Loads the game state from records.
	 */
	private static void loadState(){
        DataInputStream din = null;
		try {
			// A missing store, an empty store or a short record all end up in a reset to language -1
			// with a fresh save, so the store always exists after the first run.
			if ((din = readRecord("movisol")) != null) {
				savedLanguage = din.readInt();
				savedSound = din.readBoolean();
				
				System.out.println("got = " + savedLanguage);
			} else {
				savedLanguage = -1;
				saveState();
			}
		} catch (Exception e) {
			savedLanguage = -1;
			saveState();
		}
	}
	
	public static void filterLevels() {
		// Row 0 of secondary is the full list and is never changed; primary row 0 is rebuilt from
		// it, so calling this again starts from the full set each time.
		int listLength = LevelTables.secondary[0].length;
					
		// Each leave-out rule shortens the array by one and assumes the left-out ID appears
		// exactly once in the source row. If it appeared twice or not at all, the copy loop would
		// overrun the array or leave zero entries at the end.
		if (!gmgEnabled) {  // if not running in the GMG, level 8 is left out
			listLength--;  //Take the end off
		}
				
		
		if (!hasPlayed)
			listLength--;  //Take the end off
		
		// With the shown table (8 entries) and neither GMG nor a previous play, this is 6 entries:
		// {1, 3, 4, 22, 6, 7}.
		short filtered[]= new short[listLength];
		int nFsoFar = 0;
		
		//Scan through the original array, leaving out disabled levels.
		for (int i = 0; i < LevelTables.secondary[0].length; i++) {
			boolean allowed = true;
					
			if (!gmgEnabled) {  // if not running in the GMG, then we don't do certain levels
				//Scan through looking for anything disabled.
				if (LevelTables.secondary[0][i] == 8) 
					allowed = false;
			}
			
			
			
			if (!hasPlayed) {  // if this is the first game, level 2 is left out
				//Scan through looking for anything disabled.
				if (LevelTables.secondary[0][i] == 2) 
					allowed = false;
			}
			
			
			if (allowed) {
				filtered[nFsoFar] = LevelTables.secondary[0][i];
				nFsoFar++;
				
			}
		}
		
		// LevelTables has no other writer of row 0 in this code, so readers see either the full
		// list or the filtered copy.
		LevelTables.primary[0] = filtered;
	}
	
	/**
	 * Writes the specified encrypted data values to the record storage. These values have ID <code>id</code>.
	 * @param id The name of the record.
	 * @param data The data to encrypt stored in the record.
	 */
	private static void writeRecord(String id, byte[] data){
		try {
			// Every existing record is deleted first, so the store keeps exactly one record and
			// readRecord can take the first one it enumerates.
			RecordStore rs = RecordStore.openRecordStore(id, true);
			
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement())
				rs.deleteRecord(re.nextRecordId());
			
			data = GameUtil.encrypt(data);
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore(); 
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Reads an encrypted record.
	 * @param id The name of the record.
	 * @return A <tt>DataInputStream</tt> containing the decrypted record specified by <code>id</code>.
	 */
	private static DataInputStream readRecord(String id){
		try {
			// The store is opened without creating it, so a first run gets an exception here and
			// this returns null.
			RecordStore rs = RecordStore.openRecordStore(id, false);
			
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			ByteArrayInputStream bin = new ByteArrayInputStream(GameUtil.decrypt(re.nextRecord()));
			DataInputStream din = new DataInputStream(bin);
			rs.closeRecordStore();
			
			return din;
		}
		catch (Exception e) {}
		return null;
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == null)
		{
			display.setCurrent(canvas);
			
		}
		else if (c ==null) // this will take u back
			display.setCurrent(canvas);
	}
	
	/**
	 * The flag is only set to true when the store exists and holds at least one record; otherwise
	 * it stays false.
	 */
	private static void checkPlayStatus() {
		try 
		{
			// Open up a recordstore
			RecordStore rs = RecordStore.openRecordStore("Play status", false);
			// Check whether it holds any records
			if (rs.getNumRecords() > 0) {
				hasPlayed = true;
			}
			rs.closeRecordStore();
			
		} 
		catch (Exception e) 
		{
			hasPlayed = false;

			
		}
	}
}
