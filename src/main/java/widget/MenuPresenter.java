/*
 * Unchecked public state that a popup task reads and fills: anchor, shown popup and pending anchor
 * work.
 */
package widget;

import android.view.View;
import menu.MenuState;

public class MenuPresenter {
   public MenuState menu;
   public View anchorView;
   public PopupHelper activePopup;
   public Runnable pendingAnchor;
}
