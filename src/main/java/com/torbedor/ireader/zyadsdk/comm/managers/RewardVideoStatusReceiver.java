/*
 * Delivers reward-video status events, sent as local broadcasts, to a ResultCallback. setCallback
 * builds a receiver around the callback and registers it with LocalBroadcastManager using the
 * runtime context. On each matching broadcast, onReceive forwards the integer event type to the
 * callback as a result. Event type 15 also makes the receiver unregister itself.
 */
package com.torbedor.ireader.zyadsdk.comm.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callback.ResultCallback;

import com.torbedor.utils.LOG;

import ad.core.AdUtils;
import ad.store.AdRuntime;
import ad.util.AppEnv;

public class RewardVideoStatusReceiver  extends BroadcastReceiver {

    public ResultCallback statusCallback;

    public RewardVideoStatusReceiver(ResultCallback statusCallback) {
        this.statusCallback = statusCallback;
    }


    /**
     * 局部广播注册
     */
    public static void setCallback(ResultCallback statusCallback) {
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_api_reward_video", "RewardVideoStatusReceiver#registerRewardVideoStatusReceiverLocalBroadCast!!!");
        }
        // Each call registers a new receiver. Earlier receivers stay registered until they receive
        // event 15 themselves.
        RewardVideoStatusReceiver statusReceiver = new RewardVideoStatusReceiver(statusCallback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reward_video_status_broadcast_action");
        LocalBroadcastManager.getInstance(AdRuntime.getContext()).registerReceiver(statusReceiver, intentFilter);
    }

    /**
     * 解绑广播
     */
    public void unregisterLocalReceiver(BroadcastReceiver statusReceiver) {
        if (statusReceiver != null) {
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_api_reward_video", "RewardVideoStatusReceiver#unregisterReceiverLocalBroadCast!!!");
            }
            LocalBroadcastManager.getInstance(AdRuntime.getContext()).unregisterReceiver(statusReceiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The value -1 stands for a missing extra, and such broadcasts are ignored below.
        final int eventType = intent.getIntExtra("reward_video_event_type", -1);
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_api_reward_video", "RewardVideoStatusReceiver#onReceive: eventType " + eventType);
        }
        if ("reward_video_status_broadcast_action".equals(intent.getAction()) && -1 != eventType) {
            if (eventType == 15) {
                // Unregistering happens before the callback call, so the callback still receives
                // event 15 but no later events.
                this.unregisterLocalReceiver(this);
            }
            if (null != statusCallback) {
                // The result is built from the event type alone, with null passed as the second
                // argument.
                statusCallback.onResult(AdUtils.createResult(eventType, null));
            }
        }
    }
}
