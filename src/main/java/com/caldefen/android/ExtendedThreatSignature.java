/*
 * Adds the free-form detail to a threat signature's text form. The four-argument parent
 * constructor stores the detail, and toString appends a decoded separator and that detail to the
 * parent's text. Equality and hashing are inherited, so two instances that differ only in detail
 * compare equal.
 */
package com.caldefen.android;

/*
 * Threat signature that includes the threat detail in its string form
 * */
public final class ExtendedThreatSignature extends ThreatSignature 
{
    private static final byte[] encodedBytes2 = { 92, 124, -20, 124, 59, 4, -6, -29, -20, 3, -52, 1, -14, -8, -26, -10, -18, -59, -42 };
    
    // Decodes a string from the encoded byte table
    private static String decodeString(int key, int version, int seedval)
    {
        // Length is seedval * 2 + 16 and the first character is version * 4 + 9; each later one
        // adds the next table byte plus 16. Reads begin at index key + 5, because position is
        // bumped first. Unlike the parent's helper, this does not intern, so toString interns the
        // result.
        int length = seedval * 2 + 16;
        int position = key + 4;
        int initCnt = version * 4 + 9;
        byte[] bytes = new byte[length];
        int counter = 0;
        int last = length - 1;
        
        while(true)
        {
            ++position;
            bytes[counter] = (byte)initCnt;
            
            if(counter == last)
            {
                String decoded = new String(bytes, 0);
                return decoded;
            }
            
            ++counter;
            byte nextByte = encodedBytes2[position];
            initCnt = initCnt + nextByte + 16;
        }
    }
    
    public ExtendedThreatSignature(String name, String ver, String cat, String detail)
    {
    	super(name, ver, cat, detail);
    }
    
    @Override
    public final String toString()
    {
    	String superStr = super.toString(); 
        int seedValTwo = -encodedBytes2[11];
        String decoded = decodeString(seedValTwo, seedValTwo + 1, seedValTwo + 1).intern();
        superStr = superStr + decoded + this.threatDetail;
        return superStr.intern();
    }
}
