/*
 * Receives the outcome of each kind of web-service call made for one cached HTTP request, keeping
 * the service, database and request passed to its constructor. Every callback first runs the
 * shared decodeString helper over the class's byte table. Only the stacktrace callback then
 * changes shared state, by deleting its request from the database; after the other five callbacks
 * the request stays stored. No callback reads its json argument.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;

/*
 * Handles VTrack web service responses for a cached HTTP request
 * */
public final class AltCacheResponseHandler implements VTrackResponseHandler
{
    private HttpRequest request; 
    private DatabaseHandler database; 
    private ProcessHttpRequestIntentService service; 
    /**
     * Static and only ever read here, so every expression that passes seed or ORs with it sees 1.
     */
    private static int seed = 1;
    private static final byte[] encodedBytes = { 51, 117, -14, -75, -2, -28, 21, -3, 6, -14, 18, 0, -4, -14, -20, 18, 13, -4, -2, -2, 4, -15, -2, -46, 46, -1, -5, -4, -7, -3, 18, -12, 5, -2, -29, 18, 13, -4, -2, -2, 4, -15, 33, -4, -13, 1, 13, -1, -44, 43, -1, -5, -31, 18, 11, 3, -17, 13, 0, -44, 36, 5, -16, 8, 5, -34, 17, 12, 3, -14, -7, 1, -2, -31, 33, -4, -10, 2, 2, -8, -20, 18, 13, -4, -2, -2, 4, -15, -2, -41, 34, 8, -6, 9, -23, 16, -14, -20, 18, 13, -4, -2, -2, 4, -15, -2, -28, 32, -20, 1, 7, 8, -3, -18, 1, 1, -20, 18, 13, -4, -2, -2, 4, -15, -2, -27, 19, 9, -14, -5, 18, -35, 18, 10, -2, 2, 1, -35, 18, 13, -4, -2, -2, 4, -15 };
    
    // Decodes a string from the encoded byte table
    private static String decodeString(int key, int seedValue, int version)
    {
        // Builds key + 17 characters. The first is version * 31 + 80, and each later one adds the
        // next table byte plus 1, truncated to a byte; for example, key 3 gives 20 characters.
        // Position is bumped before each read, so reading starts at index seedValue + 5. Index
        // seedValue + length + 3 must stay inside encodedBytes, or the read throws.
        int initialVal = version * 31 + 80;
        int length = key + 17;
        int counter = 0;
        int position = seedValue + 4;
        byte[] chars = new byte[length];
        
        while(true)
        {
            int currentCounter = counter++;
            chars[currentCounter] = (byte)initialVal;
            ++position;
            
            if(counter == length)
            {
                // With a hibyte of 0, this String constructor maps each byte to the char with the
                // same unsigned value, 0 to 255, without charset decoding; interning makes equal
                // results share one instance.
                String decoded = new String(chars, 0);
                return decoded.intern();
            }
            
            int nextEncodedByte = encodedBytes[position];
            initialVal = initialVal + nextEncodedByte + 1;
        }
    }

    public AltCacheResponseHandler(ProcessHttpRequestIntentService service, DatabaseHandler database, HttpRequest request)
    { 
        this.service = service;
        this.database = database;
        this.request = request;
    } 
    
    @Override
    public final void onApplicationResponse(String json)
    {
    	decodeString(-encodedBytes[2], seed | 36, encodedBytes[11]);
    	decodeString(encodedBytes[20], encodedBytes[66], seed);
    }

	@Override
	public final void onFirmwareResponse(String json)
    {
		decodeString(-encodedBytes[2], seed | 36, encodedBytes[11]);
    	decodeString(seed, seed | 82, seed);
	}

	@Override
	public final void onProfileResponse(String json)
    {
		decodeString(-encodedBytes[2], seed | 36, encodedBytes[11]);
    	decodeString(encodedBytes[11], encodedBytes[11] | 67, seed);
	}

	@Override
	public final void onSignatureResponse(String json)
    {
		decodeString(-encodedBytes[2], seed | 36, encodedBytes[11]);
    	decodeString(encodedBytes[77], encodedBytes[25], seed);
	}

	@Override
	public final void onStacktraceResponse(String json)
    {
		decodeString(-encodedBytes[2], seed | 36, encodedBytes[11]);
    	decodeString(encodedBytes[55], 100, seed);
    	// This is the only callback here that drops the cached request, so a stacktrace response
    	// is the one outcome that ends its storage in the database.
    	this.database.removeRequest(this.request);
	}

	@Override
	public final void onThreatReportResponse(String json)
    {
		decodeString(-encodedBytes[2], seed | 36, encodedBytes[11]);
    	decodeString(encodedBytes[32], encodedBytes[32] | 114, seed);
    }
}
