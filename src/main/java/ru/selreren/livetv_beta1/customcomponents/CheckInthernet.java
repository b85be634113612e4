/*
 * Reports whether the device has an active network that is connected, asking the context's
 * connectivity service on each call.
 */
package ru.selreren.livetv_beta1.customcomponents;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInthernet {
    private Context context;

    public CheckInthernet(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false instead of a null dereference;
        // GridTest relies on the null network case.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
