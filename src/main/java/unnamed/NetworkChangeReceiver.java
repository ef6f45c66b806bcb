/*
 * Forwards every broadcast it receives to its one listener and ignores the context and the intent;
 * if the listener is null, broadcasts are dropped.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NetworkChangeReceiver extends BroadcastReceiver {

    private final ReceiverListener listener;

    public NetworkChangeReceiver(ReceiverListener listener) {
        this.listener = listener;
    }

    public interface ReceiverListener {
        void receivedBroadcast();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(listener != null) {
            listener.receivedBroadcast();
        }
    }

}
