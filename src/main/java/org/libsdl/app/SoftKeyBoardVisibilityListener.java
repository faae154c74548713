/*
 * On each layout pass, compares the content view's height with the height from the previous pass.
 * When the policy sees the keyboard showing or hiding, it reports state 1 or 0 to the native code.
 */
package org.libsdl.app;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.meldaza.saolden.JNILibrary;

/** Comunica al codice nativo l'apertura e la chiusura della tastiera, dai cambi di altezza della vista. */
public final class SoftKeyBoardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View contentView;
    /**
     * This is zero until the first pass, so the first layout is compared against zero.
     */
    private int previousHeight;

    public SoftKeyBoardVisibilityListener(View contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onGlobalLayout() {
        int height = contentView.getHeight();
        if (SoftKeyBoardVisibilityPolicy.shouldNotifyShow(contentView.isShown(), previousHeight, height)) {
            JNILibrary.callbackKeyboardChange(KeyEvent.KEYCODE_UNKNOWN, 1);
        } else if (SoftKeyBoardVisibilityPolicy.shouldNotifyHide(previousHeight, height)) {
            JNILibrary.callbackKeyboardChange(KeyEvent.KEYCODE_UNKNOWN, 0);
        }
        // This is updated on every pass, notified or not, so each decision compares two
        // consecutive layouts.
        previousHeight = height;
    }
}
