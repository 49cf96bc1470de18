// Stand-in for the support library's AlertDialog under its shrunk name: its builder b.a hands on
// to the framework's AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class b {

  public static class a {
    private final AlertDialog.Builder builder;

    public a(final Context context) {
      builder = new AlertDialog.Builder(context);
    }

    /** Sets the dialog's view. */
    public a b(final View view) {
      builder.setView(view);
      return this;
    }

    /** Creates the dialog. */
    public AlertDialog b() {
      return builder.create();
    }
  }
}
