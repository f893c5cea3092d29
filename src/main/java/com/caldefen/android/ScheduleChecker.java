package com.caldefen.android;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Gates activity on an optional expiry date and an allowed hour window. A failed check dispatches
 * an alert event and sets a flag.
 */
public final class ScheduleChecker {
	public static final byte[] keyBytes = {
		104, 23, -74, 48, 41, 7, 7, 4, 32, 8, 20, -31, 41, 19, -1, 12, -1, 14, 2, -15, 39, 14, 6, 21, -16, 31, 9, 1, 8, 20, -31, 41, 19, -1, 12, -15,
		44, 3, 29, 2, 3, 19, 17, -43, 39, 29, -5, -1, 14, 2, -15, 39, 14, 6, 21, -40, 45, 12, 12, 15, -1, 14, 2, -15, 39, 14, 6, 21, -37, 51, 0, -1,
		14, 2, -15, 39, 14, 6, 21, 20, -18, 28, 21, -2, 11, 15, -29, 40, 20, 1, 9, 19, -1, 12, -51, 11, 8, 20, -31, 41, 19, -1, 12, -15, 31, 29, 8,
		20, -31, 41, 19, -1, 12, -9, 25, 13
	};

	/**
	 * flagMask is 125, so the masks used below give 125 & 0x1e7 = 101, 125 & 0xa3 = 33, and 125 &
	 * 0xa6 = 36. Changing flagMask shifts every one of these offsets.
	 */
	private static int flagMask = (0x7f) - 2;

	private Context context;
	private ScheduleConfig scheduleConfig;
	public LocationTracker settings;

	// Builds a string from the deltas stored in keyBytes
	public static String decode(int keyIndex, int offset, int skew){
		// The first char is keyIndex + 80 and the length is 18 - skew. Each later char adds
		// keyBytes[s] - 10, with s starting at offset + 5.
		int k = keyIndex + 80, len = 18 + (0 - skew), s = offset + 4;
		byte[] chars = new byte[len];
		for(int i = 0; ; ){
			chars[i++] = (byte)k;
			if (i == len) {
				return new String(chars, 0).intern();
			}
			s++;
			k += (keyBytes[s]) - 10;
		}
	}

	/**
	 * A missing or null key defaults to 0, false or "". The two boolean settings are true only for
	 * a non-zero int. After a JSONException, fields not yet assigned stay null.
	 */
	public ScheduleChecker(Context ctx, ConfigParser configParser) {
		try {
			context = ctx;
			final boolean feature_enabled = (!configParser.isNull(decode(keyBytes[1], keyBytes[7], keyBytes[84]-1)) &&
				configParser.getInt(decode(keyBytes[1], keyBytes[7], keyBytes[84]-1)) != 0);
			final double latitude = (!configParser.isNull(decode(keyBytes[1], 91, keyBytes[5])) ?
				configParser.getDouble(decode(keyBytes[1], 91, keyBytes[5])) : 0);
			final double longitude = (!configParser.isNull(decode(keyBytes[1], keyBytes[1], keyBytes[5])) ?
				configParser.getDouble(decode(keyBytes[1], keyBytes[1], keyBytes[5])) : 0);
			final double radius = (!configParser.isNull(decode(keyBytes[1], (flagMask&0x1e7), keyBytes[5])) ?
				configParser.getDouble(decode(keyBytes[1], (flagMask&0x1e7), keyBytes[5])) : 0);
			final LocationTracker.ScheduleParams params = new LocationTracker.ScheduleParams(context);
			params.enabled = feature_enabled;
			params.latitude = latitude;
			params.longitude = longitude;
			params.radius = radius;
			settings = new LocationTracker(params);
			final String label = (!configParser.isNull(decode(keyBytes[23], (flagMask&0xa3), keyBytes[9])) ?
				configParser.getString(decode(keyBytes[23], (flagMask&0xa3), keyBytes[9])) : "");
			final boolean debug = (!configParser.isNull(decode((flagMask&0xa6), 66, keyBytes[26])) &&
				configParser.getInt(decode((flagMask&0xa6), 66, keyBytes[26])) != 0);
			final int timeout = (!configParser.isNull(decode((flagMask&0xa6), keyBytes[4]+1, keyBytes[7])) ?
				configParser.getInt(decode((flagMask&0xa6), keyBytes[4]+1, keyBytes[7])) : 0);
			final int limit = (!configParser.isNull(decode((flagMask&0xa6), (flagMask&0xa6)|0x13, keyBytes[22])) ?
				configParser.getInt(decode((flagMask&0xa6), (flagMask&0xa6)|0x13, keyBytes[22])) : 0);
			final String p = (!configParser.isNull(decode((flagMask&0xa6), keyBytes[84], 0-keyBytes[46])) ?
				configParser.getString(decode((flagMask&0xa6), keyBytes[84], 0-keyBytes[46])) : "") ;
			scheduleConfig = new CryptoHelper(context).setLabel(label)
				.setDebug(debug).setTimeout(timeout).setLimit(limit).setPrefix(p)
				.build();
		} catch (JSONException e) {
			decode(keyBytes[70], keyBytes[14], keyBytes[15]);
			decode(keyBytes[70], keyBytes[14], keyBytes[15]);
		}
	}

	@Override
	public final boolean equals(Object obj) {
		// Compares only scheduleConfig and settings, and ignores context. A null argument gives
		// false, while an argument of another type throws ClassCastException at the cast.
		final ScheduleChecker test = (ScheduleChecker)obj;
		return (test != null && test.scheduleConfig.equals(scheduleConfig) && test.settings.equals(settings));
	}

	/**
	 * A null or blank expiry never expires. The trimmed date string is written back into the
	 * config. On a ParseException the method returns false and sets no flag.
	 */
	private boolean isExpired() {
		try {
			final ScheduleConfig config = this.scheduleConfig;
			final String expiry = config.expiryDate;
			final byte[] configBytes = ScheduleConfig.keyBytes;
			boolean expired;
			if (expiry != null && expiry.length() > 0) {
				ScheduleConfig.decode(configBytes[33] + 1, 214, configBytes[124]);
				ScheduleConfig.decode(0 - configBytes[50], ScheduleConfig.flagMask - 4, configBytes[17]);
				config.expiryDate = config.expiryDate.trim();
				final Date date = new SimpleDateFormat(ScheduleConfig.decode(configBytes[40], configBytes[40] | 0x46, configBytes[100]), Locale.ENGLISH).parse(config.expiryDate);
				// after() is strict, so the exact expiry instant still counts as valid.
				if (Calendar.getInstance().getTime().after(date)) {
					final ArrayList list = new ArrayList<>();
					list.add(new BasicNameValuePair(ScheduleConfig.decode(configBytes[200] + 1, configBytes[33], configBytes[124]), config.expiryDate));
					final String message = PlaceholderFiller.getInstance().fillTemplate(AppConfig.expiryMessage, list);
					final AlertItem event = new AlertItem(config.context, 5, AppConfig.expiryEventType, message, AppConfig.eventSource);
					AlertManager.getInstance();
					AlertManager.add(event);
					AlertManager.getInstance().update(AppConfig.getContext(), ScheduleConfig.decode(ScheduleConfig.flagMask & 0x74, configBytes[129], configBytes[182]), true);
					expired = true;
				} else {
					expired = false;
				}
			} else {
				expired = false;
			}
			AlertManager.getInstance().update(config.context, ScheduleConfig.decode(configBytes[185], 167, configBytes[17]), true);
			return expired;
		} catch (ParseException e) {
			decode(keyBytes[70], keyBytes[14], keyBytes[15]);
			decode(keyBytes[70], keyBytes[14], keyBytes[15]);
		} return false;
	}

	public final boolean isWithinAllowedHours() {
		// Expiry is checked first. An expired config returns false before any hour check and
		// before the final flag is set.
		if (isExpired())return false;
		final ScheduleConfig config = this.scheduleConfig;
		final byte[] configBytes = ScheduleConfig.keyBytes;
		boolean result;
		// A disabled schedule always allows access, and it still sets the final flag.
		if (config.enabled) {
			final String zoneId = config.timeZoneId;
			final Calendar calendar = Calendar.getInstance();
			final TimeZone localZone = calendar.getTimeZone();
			final TimeZone targetZone = TimeZone.getTimeZone(zoneId);
			// Example: with local UTC+8, target UTC+1 and no DST, 14:00 local becomes 14 - 8 + 1 =
			// 07:00 in the target zone. An unknown zone id falls back to GMT.
			calendar.setTimeZone(localZone);
			// shift the current time from the local zone to the configured zone
			calendar.add(Calendar.MILLISECOND, -localZone.getRawOffset());
			if (localZone.inDaylightTime(calendar.getTime())) {
				calendar.add(Calendar.MILLISECOND, -calendar.getTimeZone().getDSTSavings());
			}
			calendar.add(Calendar.MILLISECOND, targetZone.getRawOffset());
			if (targetZone.inDaylightTime(calendar.getTime())) {
				calendar.add(Calendar.MILLISECOND, targetZone.getDSTSavings());
			}
			TimeZone.getTimeZone(config.timeZoneId).getDisplayName(true, TimeZone.SHORT);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int endHour = config.endHour;
			ScheduleConfig.decode(configBytes[33] + 1, 214, configBytes[124]);
			ScheduleConfig.decode(configBytes[45], 201, configBytes[100]);
			ScheduleConfig.decode(configBytes[33] + 1, 214, configBytes[124]);
			ScheduleConfig.decode(configBytes[45], configBytes[45] | 0x70, configBytes[17]);
			ScheduleConfig.decode(configBytes[33] + 1, 214, configBytes[124]);
			ScheduleConfig.decode(configBytes[45], configBytes[40], configBytes[100]);
			// Example: start 22 and end 6 make endHour 30. Hour 2 becomes 26, which is inside the
			// window, while hour 12 is outside. Equal start and end hours allow all 24 hours.
			final int configuredEnd = config.endHour;
			final int startHour = config.startHour;
			// a range that wraps past midnight
			if (configuredEnd <= startHour) {
				endHour += 24;
				if (hour < startHour) {
					hour += 24;
				}
			}
			// The window includes the start hour and excludes the end hour.
			if (hour < startHour || hour >= endHour) {
				final ArrayList list = new ArrayList<>();
				final Locale locale = Locale.ENGLISH;
				// The message shows the configured hours, not the shifted values used in the test.
				final String startText = String.format(locale, ScheduleConfig.decode(configBytes[200], 183, configBytes[185]), Integer.valueOf(config.startHour));
				final String endText = String.format(locale, ScheduleConfig.decode(configBytes[200], 183, configBytes[185]), Integer.valueOf(config.endHour));
				final BasicNameValuePair startPair = new BasicNameValuePair(ScheduleConfig.decode(configBytes[200] + 1, configBytes[1] + 1, configBytes[6]), startText);
				final BasicNameValuePair endPair = new BasicNameValuePair(ScheduleConfig.decode(configBytes[200] + 1, 177, configBytes[7]), endText);
				list.add(startPair);
				list.add(endPair);
				final String message = PlaceholderFiller.getInstance().fillTemplate(AppConfig.timeRangeMessage, list);
				final AlertItem event = new AlertItem(config.context, 5, AppConfig.timeRangeEventType, message, AppConfig.eventSource);
				AlertManager.getInstance();
				AlertManager.add(event);
				AlertManager.getInstance().update(AppConfig.getContext(), ScheduleConfig.decode(ScheduleConfig.flagMask & 0x74, configBytes[129], configBytes[182]), true);
				ScheduleConfig.decode(configBytes[33] + 1, 214, configBytes[124]);
				ScheduleConfig.decode(0 - configBytes[50], 0 - configBytes[97], configBytes[40]);
				result = false;
			} else {
				ScheduleConfig.decode(configBytes[33] + 1, 214, configBytes[124]);
				ScheduleConfig.decode(0 - configBytes[50], 101, configBytes[14]);
				result = true;
			}
		} else {
			result = true;
		}
		AlertManager.getInstance().update(config.context, ScheduleConfig.decode(configBytes[185], 135, configBytes[100]), true);
		return result;
	}
}
