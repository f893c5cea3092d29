package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

/**
 * Runnable that reapplies the held edit text's current state each time it runs.
 */
public final class SecureTextRefresher implements Runnable {
    private VKSecureEditText editText;

    public SecureTextRefresher(VKSecureEditText editText) {
        this.editText = editText;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VKSecureEditText vKSecureEditText = this.editText;
        VKSecureEditText.applyState(vKSecureEditText, VKSecureEditText.getCurrentState(vKSecureEditText));
    }
}
