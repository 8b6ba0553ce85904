/*
 * Callback that receives the Typeface once it has been retrieved.
 */
package font;

import android.graphics.Typeface;

public interface TypefaceHolder {
   void onTypefaceRetrieved(Typeface typeface);
}
