/*
 * Keeps the single active GameState and forwards the canvas's update, render and key calls to it,
 * each guarded against a null state. setState(0) builds a Game2048Screen, while any other id
 * leaves no state, so render falls back to the placeholder screen.
 */
package game.movisol;

import javax.microedition.lcdui.Graphics;

import unnamed.Game2048Screen;

public final class StateManager
{
    public static int current = -1;

    private MainCanvas canvas = null;
    private GameState state = null;

    StateManager(MainCanvas canvas)
    {
        this.canvas = canvas;
    }

    final void update(long time, int step) 
    {
        if (state != null)
        	state.update();
    }

    final void render(Graphics g)
    {
        if (state != null && GameState.started)
        {
        	try {
        		state.paint(g);
        	}
        	catch (Exception e) {e.printStackTrace();}
        }
        else
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("NULL STATE", 120, 160, 0);
        }
    }

    public final void setState(int id)
    {
        current = id;

        if (state != null)
        {
        	state.activate();
        	// Cleared here and set again by the next GameState constructor, so render shows the
        	// placeholder until a new state has been built.
        	GameState.started = false;
            state = null;
        }
        switch (id)
        {
            case 0:
                state = new Game2048Screen(canvas, this);
                break;
            }
        
    }

    public final void keyPressed(char keyChar)
    {
    	if (state != null)
            state.keyPressed(keyChar);
    }

    public final void keyReleased(char keyChar)
    {
    	if (state != null)
            state.keyReleased();
    }
    
}
