// Stand-in for the Siemens phone's API under MicroEmulator: incoming binary SMS are files in the
// folder "inbox" inside the phone's file folder. Copying the parts of a sent list there from the
// outbox delivers it.
package com.siemens.mp.io;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public class Connection implements Runnable
{
	private static final int HEADER_LENGTH = 28;
	private ConnectionListener listener;
	private java.io.File inbox;

	public Connection(String address)
	{
		inbox = new java.io.File(File.folder(), "inbox");
	}
//-------------------------------------------------------------
	// Starts watching the inbox for the listener.
	public void setListener(ConnectionListener listener)
	{
		this.listener = listener;
		Thread watcher = new Thread(this);
		watcher.setDaemon(true);
		watcher.start();
	}
//-------------------------------------------------------------
	public void run()
	{
		while (true)
		{
			try
			{
				deliverComplete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
//-------------------------------------------------------------
	// A part is 140 bytes; parts of one message share their header but for the part number at
	// byte 12, and the part count is at byte 14. A message goes to the listener once all of its parts are there.
	private void deliverComplete() throws IOException
	{
		java.io.File[] files = inbox.listFiles();
		if (files == null)
			return;
		Hashtable messages = new Hashtable();
		for (int i = 0; i < files.length; i++)
		{
			byte[] part = Files.readAllBytes(files[i].toPath());
			if (part.length != 140 || part[14] < 1 || !new String(part, 0, 5, "ISO-8859-1").equals("//SEO"))
				continue;
			byte[] header = new byte[HEADER_LENGTH];
			System.arraycopy(part, 0, header, 0, HEADER_LENGTH);
			header[12] = 0;
			String key = new String(header, "ISO-8859-1");
			java.io.File[] parts = (java.io.File[])messages.get(key);
			if (parts == null)
				messages.put(key, parts = new java.io.File[part[14]]);
			if (part[12] >= 1 && part[12] <= parts.length)
				parts[part[12] - 1] = files[i];
		}
		for (Enumeration e = messages.elements(); e.hasMoreElements();)
		{
			java.io.File[] parts = (java.io.File[])e.nextElement();
			if (Arrays.asList(parts).contains(null))
				continue;
			java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
			for (int i = 0; i < parts.length; i++)
			{
				byte[] part = Files.readAllBytes(parts[i].toPath());
				data.write(part, HEADER_LENGTH, part.length - HEADER_LENGTH);
				parts[i].delete();
			}
			listener.receiveData(data.toByteArray());
		}
	}
}
