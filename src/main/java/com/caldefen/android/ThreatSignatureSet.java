/*
 * Extends a threat signature with a label and three sets built from the given lists. It uses the
 * parent's three-argument constructor, so the detail is the decoded default. toString appends the
 * label and each set's size to the parent's text, with decoded separators between them. Inherited
 * equals and hashCode ignore the label and the sets.
 */
package com.caldefen.android;

import java.util.HashSet;
import java.util.List;

/*
 * Extended type of threat signatures
 * */
public final class ThreatSignatureSet extends ThreatSignature 
{
    public String label;
    public HashSet firstSet;
    public HashSet secondSet;
    public HashSet thirdSet;
    private static int seed = 214;
    public static final byte[] encodedBytes3 = { 56, 36, 118, 101, 49, 43, -7, -11, -19, -1, -15, 12, -22, -8, -75, 75, -20, -9, -5, -3, 6, -24, 6, -6, -64, -33, -4, -26, 9, -64, -33, 68, 23, -10, -12, -16, 6, -59, -33, 49, 43, -7, -11, -19, -1, -15, 12, -22, -8, -75, 73, -22, -5, 1, -17, -1, -9, 7, -64, -33, 49, 43, -7, -11, -19, -1, -15, 12, -22, -8, -75, 76, -21, 6, -3, -20, -13, -5, 7, -64, -33, -3, -26, 9, -64, -33, 13, 3, -20, -11, 12 };
   
    // Decodes a string from the encoded byte table
    public static String decodeString(int key, int version, int sdkVersion)
    {
        // The first character is sdkVersion + 9, and each later one adds the next table byte plus
        // 7. Reads start at index 86 - key because position is bumped before each read. Length is
        // 23 - version, so version 20 gives 3 characters.
        int initialValue = sdkVersion + 9;
        int position = 85 - key;
        int length = 23 - version;
        byte[] bytes = new byte[length];
        int index = 0;
        
        while(true)
        {
            int guard = index++;
            bytes[guard] = (byte)initialValue;
            
            if(index == length)
            {
                String str = new String(bytes, 0);
                return str.intern();
            }
            
            ++position;
            int bval = encodedBytes3[position];
            initialValue = initialValue + bval + 7;
        }
    }

    public ThreatSignatureSet(String name, String ver, String cat, String tag, List list1, List list2, List list3)
    {
        super(name, ver, cat);
        // Each set is presized to its list and filled from it, so duplicate list entries collapse
        // and a null list throws NullPointerException.
        this.label = tag;
        (this.firstSet = new HashSet(list1.size())).addAll(list1);
        (this.secondSet = new HashSet(list2.size())).addAll(list2);
        (this.thirdSet = new HashSet(list3.size())).addAll(list3);
    } 
    
    @Override
    public final String toString()
    {
        String str = super.toString();
        String decodedOne = decodeString(encodedBytes3[0] - 1, encodedBytes3[86] + 1, encodedBytes3[53] - 1);
        String decodedTwo = decodeString(47, encodedBytes3[53], encodedBytes3[53] - 1);
        String decodedThree = decodeString(-encodedBytes3[27], encodedBytes3[53], encodedBytes3[53] - 1);
        // seed is 214 and never reassigned, so 214 & 379 gives 82 here.
        int val = seed & 379;
        int lengthKey = encodedBytes3[53] - 1;
        String decodedFour = decodeString(val, lengthKey, lengthKey);
        // The sizes appended are those of the sets, which are smaller than the source lists when
        // the lists held duplicates.
        str = str + decodedOne + this.label + decodedTwo + this.firstSet.size() + decodedThree + this.secondSet.size() + decodedFour + this.thirdSet.size();
        return str.intern();
    }
}
