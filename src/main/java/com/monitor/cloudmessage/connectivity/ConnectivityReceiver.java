/*
 * Each broadcast this receiver gets posts a Runnable through b.a().a(...), and the Runnable tells
 * the CloudMessageManager singleton that the network is available only when j_2.b(context) returns
 * true.
 */
package com.monitor.cloudmessage.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.apm.c.b;
import com.bytedance.apm.util.j_2;

public final class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {

        b
                .a()
                .a(new Runnable() {
                    @Override
                    public final void run() {
                        // A broadcast for which j_2.b(context) is false does nothing.
                        if (j_2.b(context)) {
                            com.monitor.cloudmessage.CloudMessageManager.getInstance().onNetworkAvailable();
                        }
                    }
                });
    }
}
