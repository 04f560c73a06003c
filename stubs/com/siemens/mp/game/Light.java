// Stand-in for the Siemens phone's API under MicroEmulator: the backlight is a device, so this
// only says what the phone would do.
package com.siemens.mp.game;

public class Light
{
	public static void setLightOn()
	{
		System.out.println("phone: backlight on");
	}

	public static void setLightOff()
	{
		System.out.println("phone: backlight off");
	}
}
