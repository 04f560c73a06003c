// Stand-in for the Siemens phone's API under MicroEmulator: each message sent is written as one
// file into the folder "outbox" inside the phone's file folder, named by a running count and the
// number ("3-0815.bin" for binary data, "4-0815.txt" for text in UTF-8).
package com.siemens.mp.gsm;

import java.io.IOException;
import java.nio.file.Files;

public class SMS
{
//-------------------------------------------------------------
	// Returns the message id, the running count of the outbox.
	public static int send(String number, byte[] data) throws IOException
	{
		return store(number, ".bin", data);
	}
//-------------------------------------------------------------
	public static int send(String number, String text) throws IOException
	{
		return store(number, ".txt", text.getBytes("UTF-8"));
	}
//-------------------------------------------------------------
	private static synchronized int store(String number, String kind, byte[] data) throws IOException
	{
		java.io.File outbox = new java.io.File(com.siemens.mp.io.File.folder(), "outbox");
		outbox.mkdirs();
		int id = outbox.list().length + 1;
		Files.write(new java.io.File(outbox, id + "-" + number + kind).toPath(), data);
		return id;
	}
}
