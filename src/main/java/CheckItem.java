//----------------------------------------------------------------------------
public class CheckItem
{
	public String text;
	/**
	 * Set by encodedLength and readFrom: true when any char is above 255, which makes the text
	 * take two bytes per char.
	 */
	public boolean wide;
	public boolean checked;

	public CheckItem() { text = null;wide=false;checked=false;}
	/**
	 * Calls encodedLength only to set wide for the given text.
	 */
	public CheckItem(String t, boolean c) { text = t; checked = c;encodedLength(); }
//-------------------------------------------------------------
	public int encodedLength()
	{
		wide=false;
		char[] c=text.toCharArray();

		for(int i=0;i<c.length;i++)
		{
			if (c[i]>255)
				wide=true;
		}
		if (wide)
			return 3 + text.length()*2;
		else
			return 3 + text.length();
	}
//-------------------------------------------------------------
	// returns the number of bytes consumed
	public int readFrom (byte[] buf,int base) throws Exception
	{
		int i=0;
		int start=base;
		text = null;wide=false;checked=false;

		// First byte is the record length minus 1 (unsigned), so text takes l-2 bytes. For example
		// l=6 with wide off gives 4 chars.
		int l=(buf[base++]+256)%256;
		wide=buf[base++]!=0;
		checked=buf[base++]!=0;
		// Narrow chars come back as unsigned byte values 0..255.
		if (!wide)
		{
			char[] c=new char[l-2];
			for(i=0;i<c.length;i++)
				c[i]=(char)((buf[i+base] +256)%256);
			text=new String(c);
			base += i;
		}
		else
		{
			char[] c=new char[(l-2)/2];
			for(i=0;i<c.length;i++)
			{
				// High byte first, then low byte, matching the order writeTo uses.
				c[i]  =(char) (((buf[(i*2)+base]   +256)%256) << 8);
				c[i] |=(char) (((buf[(i*2)+base+1] +256)%256)     );
			}
			text=new String(c);
			base += i*2;
		}

		return base-start;
	}
//-------------------------------------------------------------
	// returns the number of bytes written
	public int writeTo (byte[] buf,int base)
	{
		int i=0;
		int start=base;

		// encodedLength runs first so that wide matches the current text before the flag byte is
		// written.
		buf[base++]=(byte)(encodedLength()-1);
		buf[base++]=wide?(byte)1:(byte)0;
		buf[base++]=checked?(byte)1:(byte)0;
		char[] c=text.toCharArray();

		if (wide)
		{
			for(i=0;i<c.length;i++)
			{
				buf[2*i+base  ] = (byte)((c[i] >>> 8)&0xFF);
				buf[2*i+base+1] = (byte)( c[i] &0xFF);
			}
			base += i*2;
		}
		else
		{
			for(i=0;i<c.length;i++)
				buf[(i)+base] =(byte)(c[i]&0xFF);

			base += i;
		}
		return base-start;
	}
}
