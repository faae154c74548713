package org.libsdl.app;

final class SoftKeyBoardVisibilityPolicy {
    static final int KEYBOARD_HEIGHT_THRESHOLD = 200;

    private SoftKeyBoardVisibilityPolicy() {
    }

    static boolean shouldNotifyHide(int previousHeight, int currentHeight) {
        // Strict comparison: a gap of exactly 200 returns false.
        return currentHeight - previousHeight > KEYBOARD_HEIGHT_THRESHOLD;
    }

    static boolean shouldNotifyShow(boolean isShown, int previousHeight, int currentHeight) {
        // True only if isShown and previousHeight exceeds currentHeight by over 200; 500 vs 250
        // passes.
        return isShown && previousHeight - currentHeight > KEYBOARD_HEIGHT_THRESHOLD;
    }
}
