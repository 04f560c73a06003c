// Stand-in for the Siemens phone's API under MicroEmulator: the phone refuses an action, such as
// sending a message.
package com.siemens.mp;

public class NotAllowedException extends Exception
{
}
