package game.movisol;

import javax.microedition.lcdui.Graphics;

/**
 * GameState is the base of all GameStates:)
 * The following methods are overiden for each sub state:
 * initialize ? called when  state  is created
 * activate ? called when  the state is about to  be  removed
 * paint  ?  called  when  the  state  is  drawn 
 * update ? called when the state is updated
 * keyPressed ? called when  a key is pressed
 * keyReleased ? called when  a key  is released
 */
public abstract class GameState
{
    protected StateManager manager;
    public int tick;
    /**
     * This is shared by every state, not held per instance. It is true only between the end of a
     * constructor and the next setState.
     */
    static boolean started = false;
    
    public MainCanvas canvas;  //A reference to  the main canvas

    protected GameState(MainCanvas canvas, StateManager manager)
    {
        tick = 0;
        this.canvas = canvas;
        this.manager = manager;
        // initialize runs from inside the base constructor, before the subclass's own field
        // initializers. Subclass fields set there may therefore be overwritten afterwards.
        initialize();
        started = true;
    }

    /**
     * Initializes the state
     */
    public abstract void initialize();

    /**
     * Activates the state. this method is ONLY called when the state
     * is finished and is about to be removed. it should not be used for
     * state switches.
     */
    public abstract void activate();

    /**
     * Paint the state.
     * @param g the graphics object of the canvas we're drawing on.
     */
    public abstract void paint(Graphics g);

    /**
     * Updates the state.
     */
    public abstract void update();

    /**
     * Key pressed events.
     * @param c the character pressed
     */
    public abstract void keyPressed(char c);
    
    /**
     * Key released events.
     */
    public abstract void keyReleased();
}
