// Stand-in for Scoreloop's EntryScreenActivity: a plain activity that shows nothing special.
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class EntryScreenActivity extends Activity {
}
