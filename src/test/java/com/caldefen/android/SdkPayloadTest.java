package com.caldefen.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.caldefen.android.internal.vguard.util.Utility;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Packet and signed payload layouts, the JSON builders and the text helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkPayloadTest {

    // base64 of the buffer plus the two trailing bytes both constructors cut off
    private static byte[] frame(ByteBuffer buffer) {
        byte[] encoded = Base64.encode(Arrays.copyOf(buffer.array(), buffer.position()), Base64.DEFAULT);
        return Arrays.copyOf(encoded, encoded.length + 2);
    }

    private static byte[] packet(byte[] sessionKey, byte[] body) {
        ByteBuffer buffer = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(new byte[] {1, 2, 3, 4}).put((byte) 9).putLong(1234L).put(sessionKey).putInt(5).put(new byte[5]).put(body);
        return frame(buffer);
    }

    @Test
    public void packetDecryptsToItsJsonInBothKeyLayouts() throws Exception {
        byte[] key = SdkCryptoTest.key(32, 3);
        JSONObject json = new JSONObject().put("n", 1).put("s", "x");
        byte[] body = CryptoHelper.encrypt(json.toString().getBytes(StandardCharsets.UTF_8), key);

        Packet packet = new Packet(packet(key, body));
        assertEquals(9, packet.type);
        assertArrayEquals(key, packet.sessionKey);
        assertEquals(json.toString(), packet.decryptJson(key).toString());

        byte[] longKey = new byte[48];
        Arrays.fill(longKey, (byte) 0x7f); // read as a 32-byte layout, its length is out of range
        Packet fallback = new Packet(packet(longKey, body));
        assertArrayEquals(longKey, fallback.sessionKey);
        assertEquals(json.toString(), fallback.decryptJson(key).toString());
    }

    @Test
    public void signedPayloadCarriesItsCompressedBody() throws Exception {
        byte[] body = "{\"signed\":true}".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(body);
        }
        ByteBuffer buffer = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(new byte[] {2, 0, 7, 1}).putLong(99L).putInt(3).put(new byte[3]).put(gz.toByteArray());
        SignedPayload signed = new SignedPayload(frame(buffer));
        assertArrayEquals(body, Utility.decompress(signed.payload));
        assertTrue(signed.header.startsWith("2") && signed.header.endsWith("1"));
    }

    @Test
    public void jsonBuildersWriteAndReadTheirFields() throws Exception {
        JSONObject request = RequestPayload.create("a", "b", "c", "d", "e", "f", "g", "h");
        HashSet<Object> values = new HashSet<>();
        for (java.util.Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            values.add(request.get(keys.next()));
        }
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h")), values);
        assertEquals(7, RequestPayload.create(null, "b", "c", "d", "e", "f", "g", "h").length());

        long before = System.currentTimeMillis();
        EventEnvelope envelope = EventEnvelope.create("id", "parent", "session", "name", 3);
        assertEquals(1, envelope.length());
        JSONObject event = envelope.getJSONObject(envelope.keys().next());
        assertEquals(6, event.length());
        int numbers = 0;
        for (java.util.Iterator<String> keys = event.keys(); keys.hasNext(); ) {
            Object value = event.get(keys.next());
            if (value instanceof Long) {
                assertTrue((Long) value >= before && (Long) value <= System.currentTimeMillis());
                numbers++;
            } else if (value instanceof Integer) {
                assertEquals(3, value);
                numbers++;
            }
        }
        assertEquals(2, numbers);

        byte[] table = (byte[]) field(ListPayload.class, "encodedTable").get(null);
        int flags = field(ListPayload.class, "flags").getInt(null);
        int n = table[18] - 1;
        String namesKey = ThreatScanTest.key(ListPayload.class, "decodeString", n, n | 41, n);
        String valuesKey = ThreatScanTest.key(ListPayload.class, "decodeString", n, n | 49, flags & 85);
        JSONObject lists = new JSONObject().put(namesKey, new JSONArray().put("a").put("b"))
                .put(valuesKey, new JSONArray().put(1).put(JSONObject.NULL));
        ListPayload parsed = ListPayload.parse(lists.toString());
        assertEquals(Arrays.asList("a", "b"), parsed.names);
        assertEquals(Arrays.asList("1", "null"), parsed.values);
        try {
            ListPayload.parse(new JSONObject().put(namesKey, new JSONArray()).toString());
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void versionsCompareBySegmentsAndAsciiRefusesNull() {
        assertTrue(VersionComparator.compareVersions("1.10", "1.9") > 0);
        assertTrue(VersionComparator.compareVersions("2.1.0", "2.1") > 0);
        assertEquals(0, VersionComparator.compareVersions("3.0.7", "3.0.7"));
        assertArrayEquals(new byte[] {'a', '?'}, AsciiEncoder.toAsciiBytes("a\u00e9"));
        try {
            AsciiEncoder.toAsciiBytes(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void randomFractionLiesBetweenItsBounds() {
        double value = RandomSeedProvider.randomFraction(5.0, 6.0);
        assertTrue(String.valueOf(value), value >= 5.0 && value <= 6.0);
    }

    @Test
    public void signaturesDifferingOnlyInDetailAreOneSetEntry() {
        assertEquals(1, new HashSet<>(Arrays.asList(new ThreatSignature("hook", "1", "root", "a"),
                new ThreatSignature("hook", "1", "root", "b"))).size());
    }

    @Test
    public void placeholderFillerReplacesParametersAndDates() throws Exception {
        PlaceholderFiller filler = PlaceholderFiller.getInstance();
        Map<?, ?> replacements = (Map<?, ?>) field(PlaceholderFiller.class, "replacements").get(filler);
        assertFalse(replacements.isEmpty());
        for (Map.Entry<?, ?> entry : replacements.entrySet()) {
            String template = "<" + sample((String) entry.getValue()) + ">";
            ArrayList<Object> params = new ArrayList<>();
            params.add(new BasicNameValuePair((String) entry.getKey(), "v$0\\"));
            assertEquals("<v$0\\>", filler.fillTemplate(template, params));
        }

        byte[] t = (byte[]) field(PlaceholderFiller.class, "keyTable").get(null);
        String decode = "decodeString";
        String dateName = ThreatScanTest.key(PlaceholderFiller.class, decode, t[15], t[141], t[33]);
        String dateIn = ThreatScanTest.key(PlaceholderFiller.class, decode, t[9], t[59], t[70]);
        String dateOut = ThreatScanTest.key(PlaceholderFiller.class, decode, t[33], t[9], t[70]);
        String fromParam = sample(ThreatScanTest.key(PlaceholderFiller.class, decode, t[17], t[17] | 0xCB, t[0]));
        String today = sample(ThreatScanTest.key(PlaceholderFiller.class, decode, t[37] - 1, -t[163], t[0]));

        SimpleDateFormat in = new SimpleDateFormat(dateIn, Locale.ENGLISH);
        String value = in.format(new java.util.Date(981173106000L));
        String expected = new SimpleDateFormat(dateOut, Locale.ENGLISH).format(in.parse(value));
        ArrayList<Object> params = new ArrayList<>();
        params.add(new BasicNameValuePair(dateName, value));
        assertEquals("[" + expected + "]", filler.fillTemplate("[" + fromParam + "]", params));

        String filled = filler.fillTemplate("[" + today + "]", new ArrayList<>());
        assertFalse(filled.contains(today));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // A short text that the (opaque) pattern matches, built one printable char at a time.
    private static String sample(String regex) {
        Pattern pattern = Pattern.compile(regex);
        StringBuilder text = new StringBuilder();
        while (text.length() < 64) {
            if (pattern.matcher(text).matches()) {
                return text.toString();
            }
            Character keep = null;
            for (char c = 32; c < 127; c++) {
                Matcher m = pattern.matcher(text.toString() + c);
                if (m.matches()) {
                    return text.toString() + c;
                }
                if (keep == null && m.hitEnd()) {
                    keep = c;
                }
            }
            text.append(keep);
        }
        throw new AssertionError("no sample");
    }
}
