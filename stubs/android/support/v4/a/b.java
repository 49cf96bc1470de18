// Stand-in for the support library's ActivityOptionsCompat under its shrunk name: hands on to the
// framework's ActivityOptions.
package android.support.v4.a;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

public class b {
  private final ActivityOptions options;

  private b(final ActivityOptions options) {
    this.options = options;
  }

  /** Scene-transition options that share view under the given name. */
  public static b a(final Activity activity, final View view, final String name) {
    return new b(ActivityOptions.makeSceneTransitionAnimation(activity, view, name));
  }

  /** The options as a Bundle for startActivity. */
  public Bundle a() {
    return options.toBundle();
  }
}
