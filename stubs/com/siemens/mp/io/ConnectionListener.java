// Stand-in for the Siemens phone's API under MicroEmulator: told of each binary message that
// comes in on a Connection.
package com.siemens.mp.io;

public interface ConnectionListener
{
	void receiveData(byte[] data);
}
