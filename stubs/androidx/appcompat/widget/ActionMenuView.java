// Stand-in for AppCompat's ActionMenuView: the menu's view.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;

/**
 * This stub extends View, unlike AppCompat, where ActionMenuView is a LinearLayoutCompat.
 */
public class ActionMenuView extends View {
   public ActionMenuView(Context context) {
      super(context);
   }
}
