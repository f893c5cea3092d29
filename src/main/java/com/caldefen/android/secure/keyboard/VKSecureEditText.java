package com.caldefen.android.secure.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.caldefen.android.GuardedStringDecoderTask;
import com.caldefen.android.KeyActionListener;
import com.caldefen.android.PopupPositionListener;
import com.caldefen.android.ScrollAdjustTask;
import com.caldefen.android.SecureEditTextLayoutListener;
import com.caldefen.android.SecureKeyboardController;
import com.caldefen.android.SecureTextRefresher;
import com.caldefen.android.SecureTextUpdater;
import com.caldefen.android.StringDecoderTask;

/**
 * An EditText that, while focused, shows the secure keyboard in a popup 220dp high at the bottom
 * of the screen instead of the system keyboard.
 */
public final class VKSecureEditText extends EditText {
	private static final float KEYBOARD_HEIGHT_DP = 220.0F;

	private SecureKeyboardController controller;
	private PopupWindow keyboardPopup;
	private FrameLayout keyboardContainer;
	private KeyActionListener keyActionListener = keyCode -> { };
	private boolean shuffleNumbers;
	private boolean pendingUpdate;
	private boolean pendingFocusChange;
	private int scrolledBy;

	public VKSecureEditText(Context context) {
		super(context);
		setShowSoftInputOnFocus(false);
	}

	public VKSecureEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShowSoftInputOnFocus(false);
	}

	public VKSecureEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setShowSoftInputOnFocus(false);
	}

	public void setKeyActionListener(KeyActionListener keyActionListener) {
		this.keyActionListener = keyActionListener;
	}

	/** Gives the number keys a random order each time the keyboard is set up. */
	public void setShuffleNumbers(boolean shuffleNumbers) {
		this.shuffleNumbers = shuffleNumbers;
	}

	/** Inserts the text at the cursor, replacing any selection. */
	public void addText(String text) {
		int start = Math.max(getSelectionStart(), 0);
		int end = Math.max(getSelectionEnd(), 0);
		getText().replace(Math.min(start, end), Math.max(start, end), text);
	}

	public Point getAppUsableScreenSize() {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (checkLayoutChanged(this)) {
			post(new ScrollAdjustTask(this));
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		pendingFocusChange = true;
		post(new GuardedStringDecoderTask(this));
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		pendingUpdate = true;
		post(new GuardedStringDecoderTask(this));
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		post(new StringDecoderTask(this));
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		post(new SecureTextUpdater(this));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new SecureTextRefresher(this));
	}

	@Override
	protected void onDetachedFromWindow() {
		hideKeyboard();
		super.onDetachedFromWindow();
	}

	private void showKeyboard() {
		if ((keyboardPopup != null && keyboardPopup.isShowing()) || getWindowToken() == null) {
			return;
		}
		controller = new SecureKeyboardController(this, shuffleNumbers, keyActionListener,
				controller == null ? CapsLockState.CAPS_LOCK_STATE_LOWER : controller.capsLockState);
		keyboardContainer = new FrameLayout(getContext());
		keyboardContainer.addView(controller.createKeyboardView());
		keyboardContainer.addOnLayoutChangeListener(new SecureEditTextLayoutListener(this));
		keyboardPopup = new PopupWindow(keyboardContainer, ViewGroup.LayoutParams.MATCH_PARENT,
				convertDpToPixel(KEYBOARD_HEIGHT_DP));
		View anchor = getRootView();
		int[] anchorAt = new int[2];
		anchor.getLocationOnScreen(anchorAt);
		// Shown at the bottom at once, so the first layout of the container (SecureEditTextLayoutListener)
		// measures the field against the keyboard's final place.
		keyboardPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0,
				getAppUsableScreenSize().y - anchorAt[1] - convertDpToPixel(KEYBOARD_HEIGHT_DP));
		// PopupPositionListener sets its x and width once the anchor is laid out.
		anchor.addOnLayoutChangeListener(new PopupPositionListener(this, anchor));
		anchor.requestLayout();
	}

	private void hideKeyboard() {
		if (keyboardPopup != null && keyboardPopup.isShowing()) {
			keyboardPopup.dismiss();
		}
		if (scrolledBy != 0) {
			getRootView().scrollBy(0, -scrolledBy);
			scrolledBy = 0;
		}
	}

	/** The keyboard belongs on screen while the field has focus. */
	public static boolean getCurrentState(VKSecureEditText editText) {
		return editText.hasFocus();
	}

	/** Shows or hides the keyboard popup; this settles a pending focus change. */
	public static void applyState(VKSecureEditText editText, boolean showKeyboard) {
		editText.pendingFocusChange = false;
		if (showKeyboard) {
			editText.showKeyboard();
		} else {
			editText.hideKeyboard();
		}
	}

	public static PopupWindow getKeyboardPopup(VKSecureEditText editText) {
		return editText.keyboardPopup;
	}

	public static View getKeyboardContainer(VKSecureEditText editText) {
		return editText.keyboardContainer;
	}

	/** True while the keyboard popup covers the screen, so a layout must check the field's place. */
	public static boolean checkLayoutChanged(VKSecureEditText editText) {
		return editText.keyboardPopup != null && editText.keyboardPopup.isShowing();
	}

	public static void setPendingUpdate(VKSecureEditText editText, boolean pendingUpdate) {
		editText.pendingUpdate = pendingUpdate;
	}

	public static boolean hasPendingUpdate(VKSecureEditText editText) {
		return editText.pendingUpdate;
	}

	public static boolean hasPendingFocusChange(VKSecureEditText editText) {
		return editText.pendingFocusChange;
	}

	/** Moves the screen content by dy pixels (negative moves it up); hiding the keyboard undoes it. */
	public static void scrollContent(VKSecureEditText editText, int dy) {
		editText.getRootView().scrollBy(0, -dy);
		editText.scrolledBy -= dy;
	}

	public static int getPopupX(VKSecureEditText editText, View anchorView) {
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		return location[0];
	}

	public static int getPopupWidth(VKSecureEditText editText, View anchorView) {
		return anchorView.getWidth();
	}

	public static int convertDpToPixel(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
