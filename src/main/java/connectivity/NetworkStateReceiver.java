/*
 * Abstract BroadcastReceiver base; subclasses must still implement onReceive.
 */
package connectivity;

import android.content.BroadcastReceiver;

public abstract class NetworkStateReceiver extends BroadcastReceiver {
}
