/*
 * Holds a threat's name, version, category and optional detail as interned strings, and converts
 * them into a BasicThreatInfo for the engine. Field names for JSON, the default detail and the
 * toString labels are built at runtime by decodeString from one static byte table. A static map of
 * string pairs is filled from the same routine when the class loads. fromJson reads one entry of
 * AppConfig.config and builds a signature from three of its fields, and equals and hashCode use
 * only name, version and category, so detail never affects identity.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Type of threat signatures
 * */
public class ThreatSignature
{
    /**
     * These public fields stay mutable after construction, yet equals and hashCode dereference the
     * first three, so none of them may be set to null.
     */
    public String threatName;
    public String threatVersion;
    public String threatCategory;
    public String threatDetail;
    /**
     * Every decodeString call reads from this single table, and the caller's start argument picks
     * the slice that is used.
     */
    private static final byte[] encodedBytes = { 106, -94, -17, -48, 3, 0, 0, -20, -10, 13, 4, -19, 49, -41, 11, -18, 0, 57, 26, 12, -10, 13, 4, -19, 21, -4, -9, 11, -18, 0, -29, 7, -16, 17, -17, 9, 4, -14, 83, -84, 19, -12, -3, 11, -13, 9, -5, 7, -19, -8, -2, -5, 15, 69, -33, -35, -9, 4, -5, 5, -10, -1, 2, 17, -19, 11, -6, 1, 78, -52, -27, 0, 3, -7, -75, -20, -10, 13, 4, -19, 38, -19, -12, 8, 43, 26, 6, 0, 0, 2, 0, 0, -47, 0, 4, 3, 6, 2, -19, 11, -6, 1, 78, -84, 19, -12, -3, 11, -13, 9, -5, 7, -35, 7, -6, 11, -4, 8, 69, -84, 19, -12, -3, 11, -13, 9, -5, 7, -75, -20, -10, 13, 4, -19, 43, -37, 8, -9, 53, 26, 31, -18, 5, 0, 0, 1, 0, 0, 12, -10, 13, 4, -19, 21, -10, -5, 8, -9, -29, 0, -5, 69, -27, -23, -8, -3, 10, -16, 13, 4, -10, -20, -11, -11, 22, -17, 13, 4, 0, 0, 12, -10, 13, 4, -19, 21, -15, 13, -12, 8, -20, -10, 13, 4, -19, -71, -17, -2, -8, 10, -6, 2, 23, -19, -12, 8, 43, 26 };
    /**
     * Call sites derive arguments from this with shifts, ors and subtraction instead of using
     * literal numbers.
     */
    private static int baseValue = 49; 
    /**
     * Raw-typed map, written only by the static initializer and read by lookup.
     */
    private static HashMap lookupTable = new HashMap();
    
    // Decodes a string from the encoded byte table
    private static String decodeString(int startVal, int version, int seed)
    {
        // The first output byte is seed + 9, and every later byte is the previous one minus the
        // next table entry.
        int current = seed + 9;
        // Reading starts at startVal + 5, because finalVal is incremented before each table read.
        int finalVal = startVal + 4;
        // The output length is 27 - version, so version 25 yields two bytes: seed + 9, then that
        // value minus encodedBytes[startVal + 5]. A version of 27 or more throws, since a length
        // of 0 fails on the first store and a negative length fails on allocation.
        int endVal = 27 - version;
        byte[] bytes = new byte[endVal];
        int counter = -1;
        int inc = endVal - 1;
        
        while(true)
        {
            ++counter;
            ++finalVal;
            bytes[counter] = (byte)current;
            
            if(counter == inc)
            {
                // The hibyte constructor makes each byte the low eight bits of a char with a zero
                // high byte, so negative bytes become chars 128 to 255.
                String symbol = new String(bytes, 0);
                return symbol.intern();
            }
            
            int value = encodedBytes[finalVal];
            current = current - value;
        }
    }
    
    static
    {
        // Runs once at class load, and a repeated key would overwrite the earlier pair.
        lookupTable.put(decodeString(140, encodedBytes[202], 40), decodeString(153, encodedBytes[9], 73));
        String key = decodeString(-encodedBytes[39], encodedBytes[202], -encodedBytes[13]);
        byte startByte = encodedBytes[84];
        byte lengthByte = encodedBytes[5];
        lookupTable.put(key, decodeString(startByte, lengthByte, lengthByte | 73));
        lookupTable.put(decodeString(encodedBytes[61], encodedBytes[202], encodedBytes[84] - 1), decodeString(87, encodedBytes[86], encodedBytes[17] - 1));
        lookupTable.put(decodeString(172, encodedBytes[202], encodedBytes[84]), decodeString(encodedBytes[0] + 1, encodedBytes[166], 73));
        lookupTable.put(decodeString(137, encodedBytes[202], baseValue - 5), decodeString(encodedBytes[18] - 1, encodedBytes[83], 67));
        lookupTable.put(decodeString(81, encodedBytes[202], baseValue - 4), decodeString(166, -encodedBytes[7], encodedBytes[53] - 1));
    }
    
    /**
     * intern throws NullPointerException on any null argument.
     */
    public ThreatSignature(String name, String ver, String cat, String detail)
    {
        this.threatName = name.intern();
        this.threatVersion = ver.intern();
        this.threatCategory = cat.intern();
        this.threatDetail = detail.intern();
    }
    
    /**
     * Returns null when the key was not put by the static initializer.
     */
    public static final String lookup(String key)
    {
        return (String)lookupTable.get(key);
    }
    
    public ThreatSignature(String name, String ver, String cat)
    {
        this.threatName = name.intern();
        this.threatVersion = ver.intern();
        this.threatCategory = cat.intern();
        // Both constructors set detail, so the null branch in toThreatInfo is only reached if
        // threatDetail is nulled afterwards.
        this.threatDetail = decodeString(135, baseValue >>> 1, encodedBytes[53]);
    }
    
    /**
     * Returns null when the key or AppConfig.config is null, or when the entry or any of the three
     * fields is missing or has the wrong type.
     */
    public static ThreatSignature fromJson(String key)
    {
        if(key != null)
        {
            JSONObject config = AppConfig.config;
            
            if(config != null)
            {
                try
                {
                    JSONObject entry = config.getJSONObject(key);
                    String name = entry.getString(decodeString(-encodedBytes[37], encodedBytes[52], encodedBytes[0] + 1));
                    String version = entry.getString(decodeString(175, -encodedBytes[32], encodedBytes[0] + 1));
                    String category = entry.getString(decodeString(143, -encodedBytes[32], encodedBytes[0] + 1));
                    return new ThreatSignature(name, version, category);
                }
                catch(JSONException e)
                {
                	// Both results are discarded, so these calls have no effect on the returned
                	// null.
                	decodeString(baseValue | 136, encodedBytes[24], -encodedBytes[74]);
                	decodeString(baseValue | 136, encodedBytes[24], -encodedBytes[74]);
                	return null;
                }
            }
        }
        
        return null;
    }
    
    public final BasicThreatInfo toThreatInfo()
    {
        BasicThreatInfo basicThreatInfo;
        
        if(this.threatDetail == null)
        {
            basicThreatInfo = new BasicThreatInfo(this.threatName, this.threatVersion, this.threatCategory);
        }
        else
        {
            basicThreatInfo = new BasicThreatInfo(this.threatName, this.threatVersion, this.threatCategory, this.threatDetail);
        }
        
        return basicThreatInfo;
    }
    
    @Override
    public boolean equals(final Object obj)
    {
        if(obj instanceof ThreatSignature)
        {
            ThreatSignature threatSig = (ThreatSignature)obj;
            
            // Identity is checked only after the type check, so a null obj returns false.
            if(this == threatSig)
            {
                return true;
            }
            else if(this.threatName.equals(threatSig.threatName))
            {
            	if(this.threatVersion.equals(threatSig.threatVersion))
            	{
            		if(this.threatCategory.equals(threatSig.threatCategory))
            		{
            			return true;
            		}
            	}
            }
        }
        
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // The sum wraps on int overflow, which is harmless for hashing. It uses the three fields
        // that equals compares, so each must be non-null or this throws.
        return this.threatName.hashCode() + this.threatVersion.hashCode() + this.threatCategory.hashCode();
    }
    
    @Override
    public String toString()
    {
        // Each part is a label followed by the field value, and a null field is appended as the
        // text null.
        String name = decodeString(encodedBytes[62], -encodedBytes[37], -encodedBytes[74]) + this.threatName;
        String ver = decodeString(encodedBytes[53], -encodedBytes[37], encodedBytes[5]) + this.threatVersion;
        String cat = decodeString(baseValue | 74, -encodedBytes[37], encodedBytes[5]) + this.threatCategory;
        String detail = decodeString(190, encodedBytes[9], encodedBytes[5]) + this.threatDetail;
        String str = name + ver + cat + detail;
        return str.intern();
    }
}
