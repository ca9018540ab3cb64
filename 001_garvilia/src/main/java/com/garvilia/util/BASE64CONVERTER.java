package com.garvilia.util;

import java.util.Base64;

/**
 * Base64 text to bytes; line breaks and other characters outside the alphabet are skipped.
 */
public class BASE64CONVERTER
{
	/**
	 * The bytes the text encodes; null for null text.
	 */
	public static byte[] decode(String text)
	{
		return text == null ? null : Base64.getMimeDecoder().decode(text);
	}
}
