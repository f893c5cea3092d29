/*
 * Holds one alert's context, text, priority and main-thread handler for AlertManager's queue.
 * Items order by ascending priority, and two items count as equal when their priority, title and
 * message match. AlertManager sorts the queue with compareTo and shows a clone of the head item.
 */
package com.caldefen.android;

import android.content.Context;
import android.os.Handler;
import android.text.Html;

public class AlertItem implements Cloneable, Comparable {
	
	static final String TAG = AlertItem.class.getSimpleName();
	
	Context context;
	int priority;
	int originalPriority;
	private int previousPriority = -1;
	String message;
	String title;
	String buttonText;
	Handler handler;

	Runnable dismissTask;

	public interface AlertMarker {
	}

	public AlertItem(Context context, int priority, String title, String message, String button_text) {
		this.context = context;
		this.priority = priority;
		this.originalPriority = priority;
		this.title = title;
		// A null message stays null; otherwise HTML markup is reduced to plain text, so
		// "<b>Hi</b>" is stored as "Hi".
		if(message!=null)
		this.message = Html.fromHtml(message).toString();
		this.buttonText = button_text;
		// The context must not be null. The handler uses the main looper, so tasks it posts run on
		// the UI thread.
		this.handler = new Handler(this.context.getMainLooper());
		this.dismissTask = new AlertDialogTask(this);
	}

	static AlertMarker getMarker(AlertItem item) {
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares context, handler and dismissTask, but its priority field
		// is its own, so AlertManager can change the copy's priority without touching the queued
		// item.
		return super.clone();
	}

	@Override
	public int compareTo(Object orig) {

		AlertItem alt = (AlertItem) orig;

		// Never returns 0. Priorities 2 against 5 give -1, while 5 against 5 and a null argument
		// both give 1.
		if (alt != null && this.priority < alt.priority) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
    public boolean equals(final Object object) {
		
		if (null != object && object instanceof AlertItem) {
            // A null title or message in the other item throws NullPointerException, which the
            // catch turns into false.
            try {
                AlertItem anotherAlertItem = (AlertItem) object;
                // The other item's previousPriority also counts as a match, besides its current
                // priority.
                if ((anotherAlertItem.priority == this.priority || anotherAlertItem.previousPriority == this.priority)
                        && anotherAlertItem.title.equals(this.title)
                        && anotherAlertItem.message.equals(this.message)) {
                    return true;
                }
            } catch (Exception e) {
                decodeString(-table[18],-table[9],-table[17]).intern();
            }
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Folds buttonText, message, priority and title with factor 31. With all three strings
		// null and priority 0, the result goes 1, 31, 961, 29791, 923521.
		final int minPrime = 31;
		int result = 1;
		
		result = minPrime
				* result
				+ ((this.buttonText == null) ? 0 : this.buttonText
						.hashCode());
		result = minPrime * result
				+ ((this.message == null) ? 0 : this.message.hashCode());
		result = minPrime * result + this.priority;
		result = minPrime * result + ((this.title == null) ? 0 : title.hashCode());
		
		return result;
	}

	@Override
	public String toString() {
		// Joins title, message, priority and button text, with a fixed separator string between
		// each pair.
		return this.title + decodeString(table[17] + 1,table[17] + 1,table[17] + 1).intern() + this.message + decodeString(4,-table[17],-table[17] - 1).intern() + this.priority
				+ decodeString(table[0],table[17] + 1,table[17] + 1).intern() + this.buttonText;
	}

    private static final byte[] table = {23, 16, -124, -121, 65, -6, -24, -57, 65, -10, -23, -11, -55, -27, -15, 25, -20, -1, -9, -20, -38, 12, 2, -12, -30, -6, -14, 54, 6, -18, -64};

    // Decodes an obfuscated string from the table.
    private static String decodeString(int b1, int l, int a) {

        int len = l + 5;
        int i = a * 54 + 32;
        int p = b1 + 4;
        byte buf[] = new byte[len];

        for (int pos = 0; pos != len; ) {
            buf[pos++] = (byte) i;
            if (pos == len) break;
            i += table[p++] + 12;
        }

        return new String(buf, 0);
    }
}
