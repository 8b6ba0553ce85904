/*
 * Wraps a PopupWindow sized to its content and shows it as a drop-down below the anchor field,
 * which must be set before show. Each show call reapplies the focus and outside-touch flags.
 */
package widget;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.View;
import android.widget.PopupWindow;

public class PopupHelper {
   public View anchor;
   private final PopupWindow window;

   public PopupHelper(View content) {
      this.window = new PopupWindow(content, WRAP_CONTENT, WRAP_CONTENT);
   }

   public boolean isShowing() {
      return this.window.isShowing();
   }

   public void show(int x, int y, boolean focusable, boolean outsideTouchable) {
      this.window.setFocusable(focusable);
      this.window.setOutsideTouchable(outsideTouchable);
      this.window.showAsDropDown(this.anchor, x, y);
   }
}
