package org.libsdl.app;

final class SoftKeyBoardVisibilityPolicy {
    static final int KEYBOARD_HEIGHT_THRESHOLD = 200;

    private SoftKeyBoardVisibilityPolicy() {
    }

    static boolean shouldNotifyHide(int heightDiff, int rootViewHeight) {
        // Strict comparison: a gap of exactly 200 returns false.
        return rootViewHeight - heightDiff > KEYBOARD_HEIGHT_THRESHOLD;
    }

    static boolean shouldNotifyShow(boolean isShown, int heightDiff, int rootViewHeight) {
        // True only if isShown and heightDiff exceeds rootViewHeight by over 200; 500 vs 250
        // passes.
        return isShown && heightDiff - rootViewHeight > KEYBOARD_HEIGHT_THRESHOLD;
    }
}
