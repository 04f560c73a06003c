// Stand-in for the Siemens phone's "resource:" URLs under MicroEmulator, which looks up a
// connection for a scheme as org.microemu.cldc.<scheme>.Connection: "resource:lang/en.lng" is the
// running MIDlet's resource "/lang/en.lng", read whole so that one read returns all of it.
package org.microemu.cldc.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.InputConnection;

import org.microemu.MIDletBridge;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, InputConnection
{
	private byte[] data;

	public javax.microedition.io.Connection open(String name) throws IOException
	{
		String path = name.substring(name.indexOf(':') + 1);
		InputStream in = MIDletBridge.getMIDletContext().getMIDlet().getClass().getResourceAsStream("/" + path);
		if (in == null)
			throw new ConnectionNotFoundException(name);
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			whole.write(buf, 0, n);
		in.close();
		data = whole.toByteArray();
		return this;
	}

	public InputStream openInputStream()
	{
		return new ByteArrayInputStream(data);
	}

	public DataInputStream openDataInputStream()
	{
		return new DataInputStream(openInputStream());
	}

	public void close()
	{
	}
}
