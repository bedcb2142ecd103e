// Stand-in for the Unity player's activity, which the game's host provides; Unity is not rebuilt here.
package com.google.unity;

import android.app.Activity;

public class GoogleUnityActivity extends Activity {
}
