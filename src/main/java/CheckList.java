/*
 * Keeps checkable text items in two places, a Vector of CheckItem and the rows of the phone's list
 * display, and moves them to and from a byte format, files and SMS. serialize and loadFromBytes
 * define the format: an item count byte, a title length byte, the title as UTF-16 big-endian, then
 * CheckItem records. saveFile and loadFile carry that format to and from files, and mergeItems
 * folds in another file's checked items. send ships the checked items either as binary parts from
 * buildParts or as text parts from splitMessages. Methods that act on the selection take the
 * display row index as the Vector index.
 */
import com.siemens.mp.NotAllowedException;
import com.siemens.mp.gsm.SMS;
import com.siemens.mp.io.File;
import com.siemens.mp.misc.StringConverter;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

//-----------------------------------------------------------------------
//--- List of items that can be checked on and turned off to be turned on later
public class CheckList extends List
{
	/**
	 * Row i of the display shows element i only when both were filled through addItem or
	 * loadFromBytes.
	 */
	private Vector items;
	private Image checkedImage, uncheckedImage;
	private DoNotForgetList owner;
	public String title;

	/**
	 * A 28-byte part header copied into each binary message. buildParts overwrites bytes 12, 14
	 * and 16 to 19, so the array keeps the values of the last build.
	 */
	private byte[] header =
		 {(byte)'/',(byte)'/',(byte)'S',(byte)'E',(byte)'O',(byte)0x01,(byte)'t',(byte)0x00,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x01,(byte)0x00,(byte)0x01,(byte)0x00,
		  (byte)27,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x02,(byte)106, (byte)100,(byte)0x00,(byte)111, (byte)0x0C,(byte)0x0D, (byte)0x01};

//-------------------------------------------------------------
	public CheckList(DoNotForgetList o)
	{
		super("",IMPLICIT);
		owner=o;

		items = new Vector();
		title=new String();

		try
		{
			checkedImage= Image.createImage("images/checkBox1.png");
			uncheckedImage= Image.createImage("images/checkBox0.png");
		}
		catch (Exception e){}
	}
//----------------------------------------------------------------------------
	public void clear()
	{
		// Empties only the Vector; the display rows stay.
		items.removeAllElements();
	}
//----------------------------------------------------------------------------
	public void toggleSelected()
	{
		// Uses the display's selected row as the Vector index, then redraws that row with the
		// matching box image.
		int i=getSelectedIndex();
		CheckItem it = (CheckItem)items.elementAt(i);
		it.checked = !it.checked;
		super.set(i,it.text,it.checked?checkedImage:uncheckedImage);
	}
//----------------------------------------------------------------------------
	private String[] getItemTexts()
	{
		int numItems = items.size();
		String[] strings = new String[numItems];
		for( int i = 0; i < numItems; i++ )
		{
			strings[i] = ((CheckItem)items.elementAt(i)).text;
		}
		return strings;
	}
//-------------------------------------------------------------
	public int append(String s, Image img)
	{
		// Overridden to add nothing and return -1. addItem and loadFromBytes call super.append
		// instead, so rows are added only together with an item.
		return -1;
	}
//-------------------------------------------------------------
	public void insertItem(String s,boolean check)
	{
		// Puts the item at the front of the Vector without adding a display row.
		items.insertElementAt(new CheckItem(s,check),0);
	}
//-------------------------------------------------------------
	public void addItem(String s,boolean check)
	{
		items.addElement(new CheckItem(s,check));
		super.append(s,check?checkedImage:uncheckedImage);
	}
//----------------------------------------------------------------------------
	public void invertSelection()
	{
		// Flips every stored flag without redrawing the row images.
		for(int i=0;i<items.size();i++)
		{
			CheckItem it = (CheckItem)items.elementAt(i);
			it.checked = !it.checked;
			items.setElementAt(it,i);
		}
	}
//----------------------------------------------------------------------------
	public void selectAll()
	{
		// Sets every stored flag without redrawing the row images.
		for(int i=0;i<items.size();i++)
		{
			CheckItem it = (CheckItem)items.elementAt(i);
			it.checked = true;
			items.setElementAt(it,i);
		}
	}
//-------------------------------------------------------------
	public void mergeItems(String filename)
	{
		// The file is loaded into a temporary list with the same owner. If loading fails, that
		// list stays empty and nothing is merged.
		CheckList newList= new CheckList(owner);
		newList.loadFile(filename);
		boolean found=false;

		for(int i=0;i<newList.items.size();i++)
		{
			CheckItem ni=(CheckItem)(newList.items.elementAt(i));
			// Only checked loaded items count. Each one checks every local item with equal text,
			// or is appended to the Vector without a display row when nothing matches.
			if (ni.checked)
			{
				boolean isEqual=false;
				for(int j=0;j<items.size();j++)
				{
					CheckItem li=(CheckItem)(items.elementAt(j));
					if (ni.text.equals(li.text))
					{
						isEqual=true;
						li.checked=true;
					}
				}
				if (!isEqual)
					items.addElement(ni);
			}
		}
	}
//-------------------------------------------------------------
	public int getPartCount(int transportType)
	{
		// Payload for binary sending: checked item records plus UTF-16 title, space and alias plus
		// 2 bytes, 112 bytes per part (140 less the 28-byte header). For example 230 bytes gives
		// 230/112+1 = 3 parts.
		if (transportType ==0) //binario
		{
			int textLength=0;
			for(int i=0;i<items.size();i++)
			{
				CheckItem it = (CheckItem)items.elementAt(i);
				if (it.checked)
					textLength += it.encodedLength();
			}
			textLength += (title.length()+1+owner.aliasText.length())*2+2;
			return (textLength/112)+1;
		}
		else if (transportType ==1)
		{
			return splitMessages().length;
		}
		// Any other transport type gives 0 parts.
		return 0;
	}
//-------------------------------------------------------------
	private byte[][] buildParts(int numParts)
	{
		byte[][] parts = new byte[numParts][140];

		// The payload is the checked items with the owner's alias added after the title, the same
		// bytes getPartCount measured.
		byte[] b = serialize(false,owner.aliasText);
		int length = b.length;

		header[14] = (byte)numParts; //Numero de mensajes
		// The declared total is the payload plus 4 per part, written little-endian into bytes 16
		// to 19. For 230 payload bytes in 3 parts that is 242, so byte 16 is 242 and bytes 17 to
		// 19 are 0.
		int totalLength = length + (numParts*4); //descontar la cabecera y un islita para cada parte

		header[16]=(byte)(totalLength % 256);
		header[17]=(byte)(totalLength >>> 8);
		header[18]=(byte)(totalLength >>> 16);
		header[19]=(byte)(totalLength >>> 24);

		int o = 0;
		for(int i=0;i<numParts;i++)
		{
			System.arraycopy(header,0,parts[i],0,28);

			// Part number, starting at 1.
			parts[i][12] = (byte)(i+1); //cual parte es
			//length of the part
			int partLength= 140-28; //maximo es 140, quitando 28 de encabezado
			// Each part carries up to 112 payload bytes after its header. With 230 bytes the parts
			// carry 112, 112 and 6, and unused tail bytes stay zero.
			if (length-o < partLength)
				partLength = length-o;
			System.arraycopy(b,o,parts[i],28,partLength);
			o += partLength;
		}
		return parts;
	}
//-------------------------------------------------------------
	public int[] send(int transportType,String dst)
	{
		// Returns one SMS.send result per part. It returns {-1} when sending is not allowed, null
		// on any other exception, and null for a transport type other than 0 or 1.
		int[] transportIDs = null;

		if (transportType==0)
		{
			int length = getPartCount(transportType);
			transportIDs = new int[length];

			try
			{
				byte[][] parts=buildParts(length);
				for(int i=0;i<length;i++)
				{
					if (parts[i]==null) //Algo malo paso
						return null;

					transportIDs[i]=SMS.send(dst,parts[i]);
				}
			}

			catch (Exception e)
			{
				if (e instanceof NotAllowedException)
					return new int[] {-1};
				return null;
			}
		}
		else if (transportType==1)
		{
			String[] messages=splitMessages();
			transportIDs = new int[messages.length];

			try
			{
				for(int i=0;i<messages.length;i++)
				{
					if (messages[i]==null) //Algo malo paso
						return null;

					transportIDs[i]=SMS.send(dst,messages[i]);
				}
			}

			catch (Exception e)
			{
				if (e instanceof NotAllowedException)
					return new int[] {-1};
				return null;
			}
		}

		return transportIDs;
	}
//-------------------------------------------------------------
	private String[] splitMessages()
	{
		// Splits at 140 first. Each part is run through GSM conversion only to see whether it
		// throws.
		String[] messages = splitMessages(140);
		try
		{
			for(int i=0;i<messages.length;i++)
				StringConverter.Unicode2GSM(messages[i]);
		}
		catch (Exception e)
		{
			// not GSM-encodable: split the whole text again with the shorter limit
			messages = splitMessages(70);
		}
		return messages;
	}
//-------------------------------------------------------------
	private String[] splitMessages(int limit)
	{
		StringBuffer part = new StringBuffer(title);
		Vector parts = new Vector(1,1);
		// Size is counted in bytes of the binary encoding, not in message characters: the title at
		// two bytes per char plus 2, then each checked item's encodedLength. For title "Shop" and
		// limit 140, o starts at 10 and an item "milk" adds 7.
		int headerSize=(title.length()*2)+2;
		int o = headerSize;

		// Each item adds its own newline before its text, so a part reads as the title, an empty
		// line, then one item per line.
		part.append("\n");
		for(int i=0;i<items.size();i++)
		{
			CheckItem it = (CheckItem)items.elementAt(i);
			if (it.checked)
			{
				o += it.encodedLength();
				// A part that holds only the title takes the item even when both pass the limit.
				if (o <= limit || part.length() == title.length()+1)
				{
					part.append("\n");
					part.append(it.text);
				}
				else
				{
					// Closes the full part and starts a new one with the title. i-- repeats the
					// same item, which the title-only test then accepts, so the loop always moves
					// forward.
					parts.addElement(new String(part));

					part = new StringBuffer(title);
					part.append("\n");
					o= headerSize;
					i--;
				}
			}
		}
		//agrego la ultima
		parts.addElement(new String(part));

		String[] messages = new String[parts.size()];
		parts.copyInto(messages);
		return messages;
	}
//-------------------------------------------------------------
	public void renameSelected(String newname)
	{
		// The new text is stored as it is; wide is recomputed the next time encodedLength runs.
		int i=getSelectedIndex();
		CheckItem it = (CheckItem)items.elementAt(i);
		it.text = newname;
		super.set(i,it.text,it.checked?checkedImage:uncheckedImage);
		items.setElementAt(it,i);
	}
//-------------------------------------------------------------
	public void removeSelected()
	{
		int i=getSelectedIndex();
		// Removes the same index from the display and the Vector.
		super.delete(i);
		items.removeElementAt(i);
	}
//-------------------------------------------------------------
	public void loadFromBytes(byte[] buf) throws Exception
	{
		int base=0;
		int i=0;
		// The first byte is the item count and the second is the title length in bytes. The title
		// is UTF-16 big-endian, as serialize writes it.
		int l=(buf[base++]+256)%256;

		char[] chars=new char[ ((buf[base++]+256)%256)/2];
		for(i=0;i<chars.length;i++)
		{
			chars[i]  =(char) (((buf[(i*2)+base]   +256)%256) << 8);
			chars[i] |=(char) (((buf[(i*2)+base+1] +256)%256)     );
		}
		title=new String(chars);
		setTitle(title);
		base += i*2;

		CheckItem it = null;
		// Reads exactly the counted records, advancing by the byte count each readFrom returns.
		// Items are appended after any already present.
		while(l>0)
		{
			it = new CheckItem ();
			base += it.readFrom(buf,base);
			items.addElement(it);
			super.append(it.text,it.checked?checkedImage:uncheckedImage);
			--l;
		}
	}
//----------------------------------------------------------------------------
	public boolean loadFile(String filename)
	{
		try
		{
			File f = new File();

			int handle = f.open (filename);

			int length = f.length (handle);
			if( length == 0 )
			{
				f.close (handle);
				return false;
			}

			byte[] buf = new byte[length+1];
			f.read (handle, buf, 0, length);

			f.close (handle);

			loadFromBytes(buf);
			return true;
		}
		catch(Exception ex)
		{
			// On any failure the Vector is emptied and false is returned. Rows already appended to
			// the display stay.
			items.removeAllElements();
		}
		return false;
	}
//----------------------------------------------------------------------------
	static public String readTitle(String filename)
	{
		try
		{
			// 260 bytes hold the largest title, since the length byte is at most 255.
			byte[] buf = new byte[260];
			File f = new File();

			int handle = f.open(filename);
			f.read(handle, buf, 0, 2);
			// second byte holds the title length in bytes
			int l = (buf[1]+256)%256;
			// The second read fills the buffer from index 0 with the title bytes, overwriting the
			// two length bytes.
			f.read(handle, buf, 0, l);
			f.close(handle);

			char[] chars=new char[ l/2];
			for(int i=0;i<chars.length;i++)
			{
				chars[i]  =(char) (((buf[(i*2)]   +256)%256) << 8);
				chars[i] |=(char) (((buf[(i*2)+1] +256)%256)     );
			}
			return new String(chars);
		}
		catch(Exception ex){}
		// Any exception from a file step gives null.
		return null;
	}
//----------------------------------------------------------------------------
	public byte[] serialize(boolean full,String suffix)
	{
		// The first pass sizes the buffer from the records that will be written.
		int dataLength=0;
		int count=0;
		CheckItem it;
		for(int i=0;i<items.size();i++)
		{
			 it = (CheckItem)items.elementAt(i);
			if( full || it.checked )
			{
				dataLength += it.encodedLength();
				count++;
			}
		}

		String localTitle=title;
		if (suffix!=null)
			localTitle += " "+suffix;

		dataLength += localTitle.length()*2;
		// 2 bytes for the count and the title length, then the title and the records.
		byte[] buf = new byte[2+dataLength];

		int base=0;
		// Count byte is the number of records written: the whole list, or its checked items.
		buf[base++]= (byte)count;

		buf[base++] = (byte)(localTitle.length()*2);
		char[] c=localTitle.toCharArray();
		int i=0;
		for(i=0;i<c.length;i++)
		{
			buf[i*2+base  ] = (byte)((c[i] >>> 8)&0xFF);
			buf[i*2+base+1] = (byte)( c[i] & 0xFF);
		}
		base += i*2;

		// checked items first, then the unchecked ones when saving everything
		for(i=0;i<items.size();i++)
		{
			it = (CheckItem)items.elementAt(i);
			if( it.checked)
				base += it.writeTo(buf,base);
		}

		// A full save writes unchecked items after the checked ones, so a saved and reloaded list
		// comes back with its checked items first.
		if (full)
			for(i=0;i<items.size();i++)
			{
				it = (CheckItem)items.elementAt(i);
				if( !it.checked)
				{
					base += it.writeTo(buf,base);
				}
			}

		return buf;
	}
//----------------------------------------------------------------------------
	public int saveFile(String filename)
	{
		try
		{
			File f = new File();
			byte[] buf = serialize(true,null);

			// Returns -1 when available space is not more than the data size, or on any file
			// exception; returns 0 after a write.
			if( f.spaceAvailable () <= buf.length)
				return -1;

			int handle = f.open (filename);
			f.write (handle, buf, 0,buf.length);
			f.close (handle);
		}
		catch(Exception ex)
		{
			return -1;
		}
		return 0;
	}
//----------------------------------------------------------------------------
}
