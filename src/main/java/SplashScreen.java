import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements Runnable
{
	private DoNotForgetList owner;
	Image splashImage;
	// Set once a key has skipped the splash, so the timer does not show the lists again.
	private boolean skipped;

//-------------------------------------------------------------
	public SplashScreen (DoNotForgetList owner)
	{
		this.owner = owner;
		try
		{
			// On load failure the image stays null and paint draws without it.
			splashImage = Image.createImage("images/2");
		}
		catch (Exception e) {}
		// Starts the timer thread that leaves the splash after a delay.
		new Thread(this).start();
	}
//----------------------------------------------------------------------------
	protected void paint (Graphics g)
	{
		g.setColor(0xffffff);
		// Clears a 101x80 area and centres the image at its middle.
		g.fillRect(0,0,101,80);
		g.drawImage (splashImage, 50, 40, Graphics.VCENTER|Graphics.HCENTER);
	}
//----------------------------------------------------------------------------
	protected void keyReleased(int keyCode)
	{
		// Any key release skips the splash and shows the lists at once.
		skipped = true;
		owner.showScreen(DoNotForgetList.RECORDS_SCREEN);
	}
//----------------------------------------------------------------------------
	public void run ()
	{
		try
		{
			// Splash shows for 2 seconds; the switch to the lists happens even if the sleep is
			// interrupted.
			Thread.sleep(2000);
		}
		catch (Exception e) {}

		if (skipped)
			return;
		repaint();
		owner.showScreen(DoNotForgetList.RECORDS_SCREEN);
	}
//----------------------------------------------------------------------------
}
