/*
 * Shows a FightingArena on the display when started, switches a running game to "Quit" when
 * paused, and on exit drops the arena and tells the platform the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FightingInferno extends MIDlet 
	{
	public String licenseeName = getAppProperty("Atatio-Licencee-Name");
	public String version = getAppProperty("MIDlet-Version");
	
	FightingArena game = new FightingArena (this);
	
	public void startApp ()
		{
		Display.getDisplay(this).setCurrent (game) ;
        }
	
	public void pauseApp()
		{ 
       	// Only the Playing and Ready states become Quit; any other state is left unchanged.
       	if (game.state == "Playing" || game.state == "Ready")
       		game.state = "Quit";
		}

	public void destroyApp(boolean unconditional)
		{ 
		} 
		
	public void exit(boolean unconditional)
		{ 
		game = null;
		destroyApp(unconditional);
		notifyDestroyed(); 
		}
	}
