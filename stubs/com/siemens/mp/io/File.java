// Stand-in for the Siemens phone's API under MicroEmulator: the phone's file store, kept as real
// files in the folder that the system property "siemens.files" names (default: "phone" in the
// working directory).
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class File
{
	private static int lastHandle;
	private Hashtable open = new Hashtable();

//-------------------------------------------------------------
	// The folder of the phone's files; the SMS outbox and inbox are folders inside it.
	public static java.io.File folder()
	{
		String name = System.getProperty("siemens.files");
		java.io.File dir = new java.io.File(name == null ? "phone" : name);
		dir.mkdirs();
		return dir;
	}
//-------------------------------------------------------------
	// Opens the file, creating it when missing; reads and writes go on from where the last one
	// on the same handle stopped.
	public int open(String name) throws IOException
	{
		RandomAccessFile f = new RandomAccessFile(new java.io.File(folder(), name), "rw");
		synchronized (File.class)
		{
			open.put(Integer.valueOf(++lastHandle), f);
			return lastHandle;
		}
	}
//-------------------------------------------------------------
	private RandomAccessFile handle(int fd) throws IOException
	{
		RandomAccessFile f = (RandomAccessFile)open.get(Integer.valueOf(fd));
		if (f == null)
			throw new IOException("bad file handle " + fd);
		return f;
	}
//-------------------------------------------------------------
	public int read(int fd, byte[] buf, int offset, int count) throws IOException
	{
		return handle(fd).read(buf, offset, count);
	}
//-------------------------------------------------------------
	public int write(int fd, byte[] buf, int offset, int count) throws IOException
	{
		handle(fd).write(buf, offset, count);
		return count;
	}
//-------------------------------------------------------------
	public int length(int fd) throws IOException
	{
		return (int)handle(fd).length();
	}
//-------------------------------------------------------------
	public int close(int fd) throws IOException
	{
		handle(fd).close();
		open.remove(Integer.valueOf(fd));
		return 0;
	}
//-------------------------------------------------------------
	// A positive number (the length plus one) when the file is there, -1 when not.
	public static int exists(String name)
	{
		java.io.File f = new java.io.File(folder(), name);
		return f.isFile() ? (int)f.length() + 1 : -1;
	}
//-------------------------------------------------------------
	public static int delete(String name) throws IOException
	{
		if (!new java.io.File(folder(), name).delete())
			throw new IOException("cannot delete " + name);
		return 0;
	}
//-------------------------------------------------------------
	public static int rename(String source, String dest) throws IOException
	{
		if (!new java.io.File(folder(), source).renameTo(new java.io.File(folder(), dest)))
			throw new IOException("cannot rename " + source + " to " + dest);
		return 0;
	}
//-------------------------------------------------------------
	public static int spaceAvailable()
	{
		return (int)Math.min(Integer.MAX_VALUE, folder().getUsableSpace());
	}
}
