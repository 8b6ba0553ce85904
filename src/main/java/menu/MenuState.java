/*
 * Mutable holder for one ResultWrapper in anchorInfo, null at first.
 */
package menu;

import wrapper.ResultWrapper;

public class MenuState {
   public ResultWrapper anchorInfo;
}
