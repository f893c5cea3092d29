/*
 * Receives the outcome of each kind of web-service call for one cached HTTP request given at
 * construction, alongside the service and database. Each callback first runs decodeString on the
 * class's byte table. Only onApplicationResponse then removes its request from the database, so
 * the request stays stored after every other kind of response. None of the callbacks reads its
 * json argument.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;

/*
 * Handles VTrack web service responses for a cached HTTP request
 * */
public final class CacheResponseHandler implements VTrackResponseHandler
{
    private HttpRequest request; 
    private DatabaseHandler database; 
    private ProcessHttpRequestIntentService service; 
    
    private static final byte[] encodedBytes = { 16, 97, -10, -51, 2, 28, -21, 3, -6, 14, -18, 0, 4, 14, 20, -18, -13, 4, 2, 2, -4, 15, 2, 46, -46, 1, 5, 4, 7, 3, -18, 12, -5, 2, 29, -18, -13, 4, 2, 2, -4, 15, -33, 4, 13, -1, -13, 1, 44, -43, 1, 5, 31, -18, -11, -3, 17, -13, 0, 44, -36, -5, 16, -8, -5, 34, -17, -12, -3, 14, 7, -1, 2, 31, -33, 4, 10, -2, -2, 8, 20, -18, -13, 4, 2, 2, -4, 15, 2, 41, -34, -8, 6, -9, 23, -16, 14, 20, -18, -13, 4, 2, 2, -4, 15, 2, 28, -32, 20, -1, -7, -8, 3, 18, -1, -1, 20, -18, -13, 4, 2, 2, -4, 15, 2, 27, -19, -9, 14, 5, -18, 35, -18, -10, 2, -2, -1, 35, -18, -13, 4, 2, 2, -4, 15 };
    
    // Decodes a string from the encoded byte table
    private static String decodeString(int key, int version, int sdkVersion)
    {
        // Output starts at 111 - key * 31, and each later character subtracts the next table byte
        // and adds 1, truncated to a byte. Reading starts at index 124 - version and moves
        // forward. Length is 31 - sdkVersion, so sdkVersion 21 gives 10 characters. A sdkVersion
        // of 31 or more throws on the array size or the first write, and a run outside
        // encodedBytes throws on the read.
        int inc = 111 - key * 31;
        int offset = 124 - version;
        int length = 31 - sdkVersion;
        byte[] bytes = new byte[length];
        int index = 0;
        int last = length - 1;
        
        while(true)
        {
            bytes[index] = (byte)inc;
            
            if(index == last)
            {
                String decoded = new String(bytes, 0);
                return decoded.intern();
            }
            
            inc = inc - encodedBytes[offset] + 1;
            ++offset;
            index = index + 1;
        }
    }

    public CacheResponseHandler(ProcessHttpRequestIntentService service, DatabaseHandler database, HttpRequest request)
    { 
        this.service = service;
        this.database = database;
        this.request = request;
    } 
    
    @Override
	public final void onApplicationResponse(String json)
    {
    	decodeString(encodedBytes[25], 82, encodedBytes[11]);
    	decodeString(encodedBytes[11], encodedBytes[11] | 102, encodedBytes[76]);
    	// This is the only callback in this handler that deletes its request, so an application
    	// response ends the request's storage.
    	this.database.removeRequest(this.request);
	}

	@Override
	public final void onFirmwareResponse(String json)
    {
		decodeString(encodedBytes[25], 82, encodedBytes[11]);
    	decodeString(encodedBytes[11], -encodedBytes[60], encodedBytes[44]);
	}

	@Override
	public final void onProfileResponse(String json)
    {
		decodeString(encodedBytes[25], 82, encodedBytes[11]);
    	decodeString(encodedBytes[11], encodedBytes[11] | 52, encodedBytes[9]);
	}

	@Override
	public final void onSignatureResponse(String json)
    {
		decodeString(encodedBytes[25], 82, encodedBytes[11]);
    	decodeString(encodedBytes[11], encodedBytes[11] | 120, encodedBytes[31]);
	}

	@Override
	public final void onStacktraceResponse(String json)
    {
		decodeString(encodedBytes[25], 82, encodedBytes[11]);
    	decodeString(encodedBytes[11], -encodedBytes[126], -encodedBytes[54]);
	}

	@Override
	public final void onThreatReportResponse(String json)
    {
		decodeString(encodedBytes[25], 82, encodedBytes[11]);
    	decodeString(encodedBytes[11], encodedBytes[11], -encodedBytes[93]);
    }
}
