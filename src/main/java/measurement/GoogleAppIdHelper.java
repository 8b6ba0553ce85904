/*
 * Finds the resource by name with getIdentifier, which returns 0 when the package has no such
 * string, so no compiled R field is needed.
 */
package measurement;

import android.content.Context;
import android.content.res.Resources;

public final class GoogleAppIdHelper {
   /** The string resource "google_app_id" of the given resource package, or null when there is none. */
   public static String resolve(Context context, String resourcePackage) {
      Resources resources = context.getResources();
      int id = resources.getIdentifier("google_app_id", "string", resourcePackage);
      return id == 0 ? null : resources.getString(id);
   }
}
