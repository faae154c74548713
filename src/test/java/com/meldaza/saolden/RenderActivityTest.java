/*
 * Starts RenderActivity under Robolectric and checks its title, fullscreen flag and window
 * animation. Also checks that starting publishes network state, and that a layout pass shrinking
 * or restoring the content view reports the keyboard as shown or hidden.
 */
package com.meldaza.saolden;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RenderActivityTest {

	@Test
	public void startsFromTheManifestAndBeginsReadingTheDevice() {
		// Cleared first so the non-null check proves that the activity itself published network
		// state.
		ShadowJNILibrary.network = null;
		ActivityController<RenderActivity> controller = Robolectric.buildActivity(RenderActivity.class).setup();
		RenderActivity activity = controller.get();

		assertEquals("Saolden", activity.getTitle().toString());
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		assertNotEquals(0, attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(R.style.MELDAZA_Animation, attributes.windowAnimations);
		assertNotNull(ShadowJNILibrary.network);
		controller.pause().destroy();
	}

	@Test
	public void keyboardOpeningAndClosingReachesTheNativeCode() {
		View contentView = Robolectric.buildActivity(RenderActivity.class).setup().get().findViewById(android.R.id.content);
		int height = contentView.getHeight();
		// 201 pixels shorter is one past the 200-pixel change that notifies nothing, so the
		// keyboard counts as shown: key code 0, state 1.
		Launcher.layOut(contentView, height - 201);
		assertArrayEquals(new int[] { 0, 1 }, ShadowJNILibrary.keyboard);
		Launcher.layOut(contentView, height);
		assertArrayEquals(new int[] { 0, 0 }, ShadowJNILibrary.keyboard);
		// Ends the reading that setup began, because this test never pauses or destroys the
		// activity.
		StatusTools.endReadStatus();
	}

}
