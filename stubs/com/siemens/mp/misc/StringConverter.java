// Stand-in for the Siemens phone's API under MicroEmulator: text to the GSM 03.38 default
// alphabet, one 7-bit code a byte, with the extension table's characters behind the escape 0x1B.
package com.siemens.mp.misc;

import java.io.ByteArrayOutputStream;

public class StringConverter
{
	// The default alphabet by code; 0x1B is the escape and stands for no character.
	private static final String DEFAULT_ALPHABET =
		"@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
		+ "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\uffff\u00c6\u00e6\u00df\u00c9"
		+ " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
		+ "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
		+ "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";
	private static final String EXTENSION_CHARS = "\f^{}\\[~]|\u20ac";
	private static final byte[] EXTENSION_CODES = {0x0A, 0x14, 0x28, 0x29, 0x2F, 0x3C, 0x3D, 0x3E, 0x40, 0x65};

//-------------------------------------------------------------
	// Throws IllegalArgumentException for a character that has no GSM code.
	public static byte[] Unicode2GSM(String text)
	{
		ByteArrayOutputStream codes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			int code = DEFAULT_ALPHABET.indexOf(c);
			if (code >= 0)
			{
				codes.write(code);
				continue;
			}
			int extension = EXTENSION_CHARS.indexOf(c);
			if (extension < 0)
				throw new IllegalArgumentException("no GSM code for U+" + Integer.toHexString(c));
			codes.write(0x1B);
			codes.write(EXTENSION_CODES[extension]);
		}
		return codes.toByteArray();
	}
}
