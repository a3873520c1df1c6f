package com.drabevel.sibillini;

import android.app.Activity;

/**
 * Base class of the Compass screen: a plain Activity, which Compass extends with its own
 * lifecycle and drawing.
 */
public class GraphicsActivity extends Activity {
}
