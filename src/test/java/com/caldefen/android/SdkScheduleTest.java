package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Usage hours and expiry, read from the configuration as ScheduleChecker reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkScheduleTest {
    private static final byte[] K = ScheduleChecker.keyBytes;
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConfig.setContext(context);
        AppConfig.databaseHandler = new DatabaseHandler(context);
        AppConfig.timeRangeEventType = "HOURS";
        AppConfig.timeRangeMessage = "outside the allowed hours";
        AppConfig.expiryEventType = "EXPIRED";
        AppConfig.expiryMessage = "this version has expired";
        AppConfig.eventSource = "OK";
        SdkAlertTest.resetAlerts();
    }

    @After
    public void tearDown() {
        SdkAlertTest.resetAlerts();
        AppConfig.timeRangeEventType = AppConfig.timeRangeMessage = null;
        AppConfig.expiryEventType = AppConfig.expiryMessage = AppConfig.eventSource = null;
    }

    /**
     * A configuration with the given expiry date and hour window. The keys come from
     * ScheduleChecker's own decoder; the zone is chosen so that its current hour is {@code hourNow}.
     */
    private ScheduleChecker checker(String expiry, boolean hoursOn, int start, int end, int hourNow)
            throws Exception {
        int offset = hourNow - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        offset = offset > 12 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        JSONObject json = new JSONObject()
                .put(ScheduleChecker.decode(K[23], 33, K[9]), expiry)
                .put(ScheduleChecker.decode(36, 66, K[26]), hoursOn ? 1 : 0)
                .put(ScheduleChecker.decode(36, K[4] + 1, K[7]), start)
                .put(ScheduleChecker.decode(36, 36 | 0x13, K[22]), end)
                .put(ScheduleChecker.decode(36, K[84], -K[46]), String.format(Locale.ENGLISH, "GMT%+03d:00", offset));
        Constructor<ConfigParser> parser = ConfigParser.class.getDeclaredConstructor(String.class);
        parser.setAccessible(true);
        return new ScheduleChecker(context, parser.newInstance(json.toString()));
    }

    /** A date the given number of days away, in the config's expiry format (ScheduleConfig's own decoder). */
    private static String daysFromNow(int days) {
        byte[] c = ScheduleConfig.keyBytes;
        String pattern = ScheduleConfig.decode(c[40], c[40] | 0x46, c[100]);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    private static void assertQueued(String title) throws Exception {
        assertEquals(1, SdkAlertTest.pending().size());
        assertEquals(title, SdkAlertTest.pending().get(0).title);
    }

    @Test
    public void hourInsideWindowIsAllowedAndEndHourIsNot() throws Exception {
        assertTrue(checker("", true, 9, 17, 9).isWithinAllowedHours());
        assertTrue(SdkAlertTest.pending().isEmpty());

        assertFalse(checker("", true, 9, 17, 17).isWithinAllowedHours());
        assertQueued("HOURS");
    }

    @Test
    public void windowWrappingMidnight() throws Exception {
        assertTrue(checker("", true, 22, 2, 23).isWithinAllowedHours());
        assertTrue(checker("", true, 22, 2, 1).isWithinAllowedHours());
        assertFalse(checker("", true, 22, 2, 12).isWithinAllowedHours());
        assertQueued("HOURS");
    }

    @Test
    public void pastExpiryRefusesWithAlertFutureOrBlankDoesNot() throws Exception {
        assertFalse(checker(daysFromNow(-2), false, 0, 0, 12).isWithinAllowedHours());
        assertQueued("EXPIRED");
        assertEquals("this version has expired", SdkAlertTest.pending().get(0).message);

        SdkAlertTest.resetAlerts();
        assertTrue(checker(daysFromNow(400), false, 0, 0, 12).isWithinAllowedHours());
        assertTrue(checker("", false, 0, 0, 12).isWithinAllowedHours());
        assertTrue(SdkAlertTest.pending().isEmpty());
    }
}
