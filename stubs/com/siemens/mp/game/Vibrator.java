// Stand-in for the Siemens phone's API under MicroEmulator: the vibrator is a device, so this
// only says what the phone would do.
package com.siemens.mp.game;

public class Vibrator
{
	public static void triggerVibrator(int duration)
	{
		System.out.println("phone: vibrate " + duration + " ms");
	}
}
