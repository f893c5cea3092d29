/*
 * Forwards log calls to a single VosWrapper held by a lazily created VosLogger. init must run
 * first, because until then every log call is silently dropped. Each call formats the section, tag
 * and message separately with a format string assembled from two decodeString pieces and a number
 * (9, 14 or 24). It then passes them to the wrapper along with a level and a flag of 3 for secure
 * messages or 0 otherwise.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.vos.vslogger.LogLevel;

import vkey.android.vos.VosWrapper;

public final class VosLogger
{
	private VosWrapper wrapper = null;
	private static VosLogger instance = null;
	
	private VosLogger(Context context)
	{
		this.wrapper = VosWrapper.getInstance(context);
	}
	
	private static final byte[] encodedBytes = { 124, -80, 107, -34, 28, 3, 25, 63, 16, -64, 64, 50, 13,  21, 1, 14, 33, 5, 22, 15 };

	public static void init(Context context)
	{
		if(VosLogger.instance == null)
		{
			VosLogger.instance = new VosLogger(context);
		}
	}
	
	// Decodes a string from the encoded byte table
	private static String decodeString(int key, int version, int sdkVersion)
	{
	    // The first byte is 115 - 2 * version, and each later byte is the previous one plus the
	    // next table entry minus 16.
	    int inc = 115 - version * 2;
	    int position = key + 4;
	    // Reading starts at key + 4, and the length is 14 - sdkVersion, so sdkVersion must stay
	    // below 14.
	    int length = 14 - sdkVersion;
	    byte[] bytes = new byte[length];
	    int index = -1;
	    int last = length - 1;
	    
	    while(true)
	    {
	        ++index;
	        bytes[index] = (byte)inc;
	        
	        if(index == last)
	        {
	            String decoded = new String(bytes, 0);
	            return decoded;
	        }
	        
	        int next = encodedBytes[position];
	        ++position;
	        int sum = inc + next;
	        inc = sum - 16;
	    }
	}

	
	/**
	 * These static numbers are spliced between the two decoded pieces, so each of the three fields
	 * gets its own format string.
	 */
	private static int codeOne = 9;
	private static int codeTwo = 14;
	private static int codeThree = 24;
	private static void log(final LogLevel level, final short encryptedFlag, final String tag, final String message, final String section, final String detail, final Object... parameteredObject)
	{
		VosLogger logger = VosLogger.instance;
		if(logger != null && logger.wrapper != null)
		{
			int prefixKey = encodedBytes[14] - 1;
			// section is the only format argument, and a null section is rendered by String.format
			// rather than throwing.
			String section_f = String.format(decodeString(prefixKey, prefixKey | 39, 10).intern() + codeOne + decodeString(encodedBytes[8], encodedBytes[14] - 1, encodedBytes[12]).intern(), section);
			
			prefixKey = encodedBytes[14] - 1;
			String tag_f = String.format(decodeString(prefixKey, prefixKey | 39, 10).intern() + codeTwo + decodeString(encodedBytes[8], encodedBytes[14] - 1, encodedBytes[12]).intern(), tag);
			
			prefixKey = encodedBytes[14] - 1;
			String msg_f = String.format(decodeString(prefixKey, prefixKey | 39, 10).intern() + codeThree + decodeString(encodedBytes[8], encodedBytes[14] - 1, encodedBytes[12]).intern(), message);
			
			// info and error pass varStrLogID into the section slot and section into
			// detail, so the order of these parameters must stay in step with the
			// callers.
			VosLogger.instance.wrapper.log(level, encryptedFlag, tag_f, msg_f, section_f, detail, parameteredObject);
		}
	}
	
	public static void info(final String varStrLogID, final String message, final String section, final boolean secureMessage)
	{
		// The tag is the same fixed decoded string in all three public methods, and no varargs are
		// passed, so log receives an empty parameter array.
		log(LogLevel.LOG_LEVEL_INFO, (short)(secureMessage ? 3 : 0), decodeString(encodedBytes[5], encodedBytes[6], encodedBytes[14] - 1).intern(), message, varStrLogID, section);
	}
	
	public static void info(final String varStrLogID, final String message, final String section, final boolean secureMessage, final Object... parameteredObject)
	{
		log(LogLevel.LOG_LEVEL_INFO, (short)(secureMessage ? 3 : 0), decodeString(encodedBytes[5], encodedBytes[6], encodedBytes[14] - 1).intern(), message, varStrLogID, section, parameteredObject);
	}
	
	/**
	 * Unlike info, error has no varargs overload, so callers cannot pass format parameters at this
	 * level.
	 */
	public static void error(final String varStrLogID, final String message, final String section, final boolean secureMessage)
	{
		log(LogLevel.LOG_LEVEL_ERROR, (short)(secureMessage ? 3 : 0), decodeString(encodedBytes[5], encodedBytes[6], encodedBytes[14] - 1).intern(), message, varStrLogID, section);
	}
}
