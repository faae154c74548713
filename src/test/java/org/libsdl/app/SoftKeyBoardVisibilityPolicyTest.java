/*
 * Checks that the policy stays silent for a height change of exactly 200 in either direction, and
 * for a view that is not shown.
 */
package org.libsdl.app;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SoftKeyBoardVisibilityPolicyTest {

    @Test
    public void aChangeOfExactly200OrAHiddenViewNotifiesNothing() {
        assertFalse(SoftKeyBoardVisibilityPolicy.shouldNotifyShow(true, 700, 500));
        assertFalse(SoftKeyBoardVisibilityPolicy.shouldNotifyHide(500, 700));
        assertFalse(SoftKeyBoardVisibilityPolicy.shouldNotifyShow(false, 700, 100));
    }
}
