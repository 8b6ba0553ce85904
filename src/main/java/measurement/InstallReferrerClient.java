/*
 * Immutable pair of an owning runtime component and a package name.
 */
package measurement;

public final class InstallReferrerClient {
   public final RuntimeComponent holder;
   public final String packageName;

   public InstallReferrerClient(RuntimeComponent holder, String packageName) {
      this.holder = holder;
      this.packageName = packageName;
   }
}
