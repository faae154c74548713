package com.meldaza.saolden;

import android.os.Bundle;
import android.view.View;

import org.libsdl.app.SDLActivity;
import org.libsdl.app.SoftKeyBoardVisibilityListener;

/**
 * Activity basata su "SDLActivity" di SDL che avvia il gioco e legge lo stato del dispositivo mentre è in primo piano.
 */
public final class RenderActivity extends SDLActivity {

	@Override
	protected String[] getLibraries() { // Librerie native caricate da SDLActivity, nell'ordine indicato.
		return new String[] { "SDL3", "SDL3_image", "SDL3_mixer", "SDL3_ttf", "main" };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate. StatusTools.readStatus later takes its context from
		// AssetsReleaser.getContext() and does nothing while that is null.
		AssetsReleaser.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		View contentView = findViewById(android.R.id.content);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new SoftKeyBoardVisibilityListener(contentView));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatusTools.readStatus();
	}

	@Override
	protected void onPause() {
		StatusTools.endReadStatus();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// After onPause this call returns at once, because reading is already stopped.
		StatusTools.endReadStatus();
		super.onDestroy();
	}
}
