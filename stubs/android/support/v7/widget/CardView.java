// Stand-in for the support library's CardView: a FrameLayout, which the app uses only as a
// tappable container.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike the support CardView, draws no rounded corners or shadow.
 */
public class CardView extends FrameLayout {

  public CardView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }
}
