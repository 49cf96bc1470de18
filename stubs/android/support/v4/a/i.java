// Stand-in for the support library's DialogFragment under its shrunk name: a framework
// DialogFragment whose onCreate and onCreateDialog hand on to a(Bundle) and c(Bundle).
package android.support.v4.a;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class i extends DialogFragment {

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    a(savedInstanceState);
  }

  @Override
  public final Dialog onCreateDialog(final Bundle savedInstanceState) {
    return c(savedInstanceState);
  }

  public void a(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public Dialog c(final Bundle savedInstanceState) {
    return super.onCreateDialog(savedInstanceState);
  }

  /** Keeps the instance across re-creation. */
  public void b(final boolean retain) {
    setRetainInstance(retain);
  }

  /** Sets the style and theme. */
  public void a(final int style, final int theme) {
    setStyle(style, theme);
  }

  public Activity j() {
    return getActivity();
  }

  public void b() {
    dismiss();
  }

  public void a(final FragmentManager manager, final String tag) {
    show(manager, tag);
  }
}
