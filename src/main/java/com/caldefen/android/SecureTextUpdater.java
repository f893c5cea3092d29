package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

/**
 * Runnable that, each time it runs, reapplies the held edit text's current state to it.
 */
public final class SecureTextUpdater implements Runnable {
    private VKSecureEditText editText;

    public SecureTextUpdater(VKSecureEditText editText) {
        this.editText = editText;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VKSecureEditText vKSecureEditText = this.editText;
        VKSecureEditText.applyState(vKSecureEditText, VKSecureEditText.getCurrentState(vKSecureEditText));
    }
}
