// Stand-in for SDL's Java layer (org.libsdl.app.SDLActivity), which no registry serves here. It
// prints the native libraries that SDL would load, in order, and shows a plain View as the game's
// surface; no Android .so loads under Robolectric.
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class SDLActivity extends Activity {

    protected String[] getLibraries() {
        return new String[] { "SDL3", "main" };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String library : getLibraries()) {
            System.out.println("SDLActivity.loadLibrary(" + library + ")");
        }
        setContentView(new View(this));
    }
}
