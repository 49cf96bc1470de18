// Stand-in for the support library's activity base class under its shrunk name: a framework
// Activity with the two members the app calls.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class c extends Activity {

  /** Sets the toolbar as the action bar. */
  public void a(final Toolbar toolbar) {
    setActionBar(toolbar);
  }

  /** Gives the fragment manager. */
  public FragmentManager f() {
    return getFragmentManager();
  }
}
