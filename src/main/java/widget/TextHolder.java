/*
 * Plain holder of a TextView, a pending async-font flag and the typeface to apply.
 */
package widget;

import android.graphics.Typeface;
import android.widget.TextView;

public class TextHolder {
   public TextView textView;
   public boolean asyncFontPending;
   public Typeface typeface;
}
