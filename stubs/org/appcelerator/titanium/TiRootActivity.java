// Stand-in for the JS host's launcher activity, which is not served: a blank activity that a tap
// on a push opens.
package org.appcelerator.titanium;

import android.app.Activity;

public class TiRootActivity extends Activity
{
}
