/*
 * Shows the about screen from its layout and makes the layout's toolbar serve as the activity's
 * action bar.
 */
package com.valsalix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

public class AboutActivity extends Activity {

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setActionBar(toolbar);
  }

}
