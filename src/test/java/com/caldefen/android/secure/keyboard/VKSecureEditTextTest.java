package com.caldefen.android.secure.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VKSecureEditTextTest {
    private Activity activity;
    private VKSecureEditText field, otherField;
    private EditText plain;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        field = new VKSecureEditText(activity);
        otherField = new VKSecureEditText(activity);
        plain = new EditText(activity);
        root.addView(field);
        root.addView(otherField);
        root.addView(plain);
        activity.setContentView(root);
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void focus(View view) {
        view.requestFocus();
        idle(0);
    }

    private static KeyboardView keyboard(VKSecureEditText f) {
        return (KeyboardView) ((ViewGroup) VKSecureEditText.getKeyboardContainer(f)).getChildAt(0);
    }

    /** Touches the centre of the key whose code is given, as a finger would. */
    private static void tap(VKSecureEditText f, int code) {
        KeyboardView view = keyboard(f);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                float x = view.getPaddingLeft() + key.x + key.width / 2f;
                float y = view.getPaddingTop() + key.y + key.height / 2f;
                long t = SystemClock.uptimeMillis();
                view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                view.onTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        fail("no key " + code);
    }

    @Test
    public void focusShowsKeyboardPopupAndBlurHidesIt() {
        focus(field);
        PopupWindow popup = VKSecureEditText.getKeyboardPopup(field);
        assertTrue(popup.isShowing());
        focus(plain);
        assertFalse(popup.isShowing());
    }

    @Test
    public void keysTypeDeleteAndEnterCallsListenerThenEditorAction() {
        List<String> calls = new ArrayList<>();
        field.setKeyActionListener(code -> calls.add("key " + code));
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        field.setOnEditorActionListener((v, action, event) -> calls.add("action " + action));
        focus(field);
        tap(field, 'h');
        tap(field, 'i');
        tap(field, 'x');
        tap(field, Keyboard.KEYCODE_DELETE);
        assertEquals("hi", field.getText().toString());
        tap(field, 10);
        assertEquals(List.of("key 10", "action " + EditorInfo.IME_ACTION_DONE), calls);
    }

    @Test
    public void shiftCapitalisesOnceDoubleShiftLocksAndModeChangeSwitchesPages() {
        focus(field);
        tap(field, Keyboard.KEYCODE_SHIFT);
        idle(200); // a lone shift is delivered after the double-tap window
        tap(field, 'A');
        tap(field, 'b');
        assertEquals("Ab", field.getText().toString());

        focus(otherField);
        tap(otherField, Keyboard.KEYCODE_SHIFT);
        tap(otherField, Keyboard.KEYCODE_SHIFT);
        tap(otherField, 'A');
        tap(otherField, 'B');
        tap(otherField, Keyboard.KEYCODE_MODE_CHANGE);
        tap(otherField, '1');
        tap(otherField, Keyboard.KEYCODE_MODE_CHANGE);
        tap(otherField, 'C');
        assertEquals("AB1C", otherField.getText().toString());
    }

    @Test
    public void numberFieldGetsShuffledDigitsTypingTheirLabels() {
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setShuffleNumbers(true);
        focus(field);
        List<Keyboard.Key> keys = keyboard(field).getKeyboard().getKeys();
        Set<String> labels = new HashSet<>();
        int digitKeys = 0;
        for (Keyboard.Key key : keys) {
            if (key.codes[0] >= '0' && key.codes[0] <= '9') {
                digitKeys++;
                assertEquals(String.valueOf((char) key.codes[0]), key.label.toString());
                labels.add(key.label.toString());
            }
        }
        assertEquals(12, keys.size());
        assertEquals(10, digitKeys);
        assertEquals(Set.of("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), labels);
        tap(field, '7');
        assertEquals("7", field.getText().toString());
    }

    @Test
    public void popupIsMovedToBottomAcrossAnchorOnFirstLayout() {
        focus(field);
        PopupWindow popup = VKSecureEditText.getKeyboardPopup(field);
        View anchor = field.getRootView();
        WindowManager.LayoutParams lp =
                (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        int height = Math.round(220 * activity.getResources().getDisplayMetrics().density);
        assertEquals(height, popup.getHeight());
        assertEquals(at[0], lp.x);
        assertEquals(anchor.getWidth(), lp.width);
        assertEquals(field.getAppUsableScreenSize().y - at[1] - height, lp.y);
    }

    @Test
    public void focusScrollsAFieldUnderTheKeyboardAboveItAndBlurRestores() {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        View spacer = new View(activity);
        form.addView(spacer, new LinearLayout.LayoutParams(1, field.getAppUsableScreenSize().y - 150));
        VKSecureEditText low = new VKSecureEditText(activity);
        form.addView(low);
        form.addView(plain = new EditText(activity));
        activity.setContentView(form);
        idle(0);
        focus(low);
        int[] fieldAt = new int[2], keyboardAt = new int[2];
        low.getLocationOnScreen(fieldAt);
        VKSecureEditText.getKeyboardContainer(low).getLocationOnScreen(keyboardAt);
        assertTrue(keyboardAt[1] > 0 && fieldAt[1] + low.getHeight() <= keyboardAt[1]);
        focus(plain);
        assertEquals(0, low.getRootView().getScrollY());
    }
}
