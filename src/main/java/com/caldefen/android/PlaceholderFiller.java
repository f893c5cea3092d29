/*
 * Substitutes parameters and date placeholders into a text template. fillTemplate first applies
 * each parameter whose name is a key in the replacements map, then fills current-date
 * placeholders, then, if a parameter with one specific name was seen, fills a second placeholder
 * kind with that parameter's value reparsed as a date. In both date steps, the format comes from
 * the placeholder's regex group 2. The singleton is built with double-checked locking, and the map
 * is written only in its constructor.
 */
package com.caldefen.android;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

public class PlaceholderFiller
{
    /**
     * Declared volatile so that the double-checked lock in getInstance publishes a fully built
     * object.
     */
    private static volatile PlaceholderFiller instance;
    /**
     * Maps a parameter name to the regex that fillTemplate replaces with that parameter's value;
     * holds three entries.
     */
    private final HashMap replacements = new HashMap();
    private static final byte[] keyTable = {56, -106, -102, -90, 57, -55, -30, 23, -18, 9, 8, -8, -6, 27, -4, 4, -18, 16, 62, -51, -22, 74, 2, 2, -5, 5, 2, -50, -32, 57, -55, -30, 9, 0, 20, -16, -1, 22, -20, 12, -3, 9, 10, -32, 4, -18, 20, 66, -78, -2, 83, -83, 16, -7, -2, 5, 12, -18, 16, 70, -82, 12, -6, -5, 10, 9, 69, -77, 0, -4, 85, -65, -2, 70, -77, -6, 10, 1, 57, -55, -30, 8, 13, -9, 14, 5, -18, 2, 24, -32, -16, -7, -2, 5, 12, -18, 16, 33, -40, 8, -1, -4, 10, -86, 23, -8, 11, 6, -20, 12, -3, 9, -23, 57, -55, -30, 23, -8, 11, 6, -20, 12, -3, 9, 10, -32, 1, 1, 1, 77, -31, 1, 33, -54, 1, 69, -71, 1, 47, -50, 1, 52, -56, 1, -86, 8, 13, -9, 14, 5, -18, 2, -9, 1, 1, 1, 77, -31, 1, 33, -54, 1, 69, -39, 1, 15, -50, 1, 52, -56, 1, -86, 23, -18, 9, 8, -8, -6, 27, -4, 4, -18, 16, -23, 57, -55, -30, 25, -17, 4, 1, 14, -8, -5, 22, -4, 4, -18, 16, -14, 12, -3, 9, 62, -51, -22, 74, 2, 2, -5, 5, 2, -50, -32, 1, 1, 1, 77, -31, 1, 33, -54, 1, -86, 9, 0, 20, -16, -1, 22, -20, 12, -3, 9, -23};
    /**
     * Used as an offset argument; for example, 48 | 0x48 is 0x30 | 0x48, which gives 0x78 = 120.
     */
    private static int offsetBase = 48;
    
    // Formats the date with the given pattern, falling back to the default pattern when it is blank or invalid.
    private static String formatDate(final String pattern, final String defaultPattern, final Date date) {
        // Building the formatter with the default pattern first makes that pattern the fallback
        // for the error path below.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(defaultPattern, Locale.ENGLISH);
        try {
            if (!"".equals(pattern.trim())) {
                simpleDateFormat.applyPattern(pattern);
            }
            else {
                simpleDateFormat.applyPattern(defaultPattern);
            }
        }
        catch (IllegalArgumentException ex) {
            simpleDateFormat.applyPattern(defaultPattern);
        }
        return simpleDateFormat.format(date).intern();
    }
    
    // Decodes a string from the encoded table.
    private static String decodeString(final int n, int n2, int n3) {
        // The result has n + 10 bytes; table reads start at index 223 - n2, so n2 = 120 starts at
        // index 103, and the first byte is n3 + 36.
        final int n4 = n + 10;
        n2 = 223 - n2;
        n3 += 36;
        final byte[] encodedEntry = keyTable;
        final byte[] array = new byte[n4];
        int i = 0;
        while (true) {
            array[i] = (byte)n3;
            if (++i == n4) {
                return new String(array, 0).intern();
            }
            // Each byte is the previous one minus the table entry plus one, wrapping when it is
            // cast.
            n3 = n3 - encodedEntry[n2] + 1;
            ++n2;
        }
    }
    
    private PlaceholderFiller() {
        this.replacements.put(decodeString(keyTable[33], keyTable[33] | 0x4F, keyTable[33]), decodeString(-keyTable[40], 145, keyTable[0]));
        this.replacements.put(decodeString(-keyTable[40], keyTable[33], keyTable[33]), decodeString(keyTable[107], 194, keyTable[0]));
        this.replacements.put(decodeString(keyTable[77], PlaceholderFiller.offsetBase | 0x48, keyTable[33]), decodeString(keyTable[15], keyTable[15] | 0x6A, keyTable[0]));
    }
    
    public static PlaceholderFiller getInstance() {
        if (PlaceholderFiller.instance == null) {
            synchronized (PlaceholderFiller.class) {
                if (PlaceholderFiller.instance == null) {
                    PlaceholderFiller.instance = new PlaceholderFiller();
                }
            }
        }
        return PlaceholderFiller.instance;
    }
    
    /**
     * Parameters are applied in list order, so later replacements act on text that earlier ones
     * already changed. If several parameters share the date name, the last one wins.
     */
    public final String fillTemplate(final String template, final ArrayList list) {
        final Iterator iterator = list.iterator();
        NameValuePair dateParameter = null;
        String text = template;
        while (iterator.hasNext()) {
            final NameValuePair pair = (NameValuePair)iterator.next();
            final String name = pair.getName();
            if (decodeString(keyTable[15], keyTable[141], keyTable[33]).equals(name)) {
                dateParameter = pair;
            }
            if (this.replacements.containsKey(name)) {
                // replaceAll treats the mapped value as a regex; the parameter value is quoted, so
                // a '$' or '\' in it is inserted as it is.
                text = text.replaceAll((String)this.replacements.get(name), Matcher.quoteReplacement(pair.getValue()));
            }
        }
        // Placeholders filled with the current date
        final Matcher currentDateMatcher = Pattern.compile(decodeString(keyTable[37] - 1, -keyTable[163], keyTable[0])).matcher(text);
        // The matcher scans the text as it was before this loop, while replaceFirst edits the
        // newest text. Each match found therefore replaces the leftmost remaining placeholder
        // exactly once.
        while (currentDateMatcher.find()) {
            final String group = currentDateMatcher.group(2);
            // A fresh timestamp is taken for each placeholder.
            final Date date = new Date(System.currentTimeMillis());
            text = text.replaceFirst(decodeString(keyTable[37] - 1, -keyTable[163], keyTable[0]), formatDate(group, decodeString(keyTable[9], 97, keyTable[70]), date));
        }
        // Placeholders filled with the date taken from the matching parameter
        if (dateParameter != null) {
            final Matcher matcher = Pattern.compile(decodeString(keyTable[17], keyTable[17] | 0xCB, keyTable[0])).matcher(text);
            while (matcher.find()) {
                final String group = matcher.group(2);
                try {
                    // The parameter value is reparsed for every placeholder; the parse pattern is
                    // built from a table entry.
                    final Date parse = new SimpleDateFormat(decodeString(keyTable[9], keyTable[59], keyTable[70]), Locale.ENGLISH).parse(dateParameter.getValue());
                    text = text.replaceFirst(decodeString(keyTable[17], keyTable[17] | 0xCB, keyTable[0]), formatDate(group, decodeString(keyTable[33], keyTable[9], keyTable[70]), parse));
                }
                catch (ParseException ex) {
                    // An unparsable date leaves the placeholder as it is
                    decodeString(keyTable[15], keyTable[15] | 0x81, PlaceholderFiller.offsetBase);
                    decodeString(keyTable[15], keyTable[15] | 0x81, PlaceholderFiller.offsetBase);
                }
            }
        }
        // The filled text is interned before it is returned.
        return text.intern();
    }
}
