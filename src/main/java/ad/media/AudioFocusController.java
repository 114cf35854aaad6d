/*
 * Pauses and resumes a player when system audio focus changes, and pauses it when a headset is
 * unplugged. The constructor registers the headset receiver on the app context right away, so each
 * instance must later call unregisterHeadsetReceiver once. Focus is requested or given up only
 * when the owner calls requestAudioFocus or abandonAudioFocus. Both calls pass the same
 * focusListener, which the platform uses to match the abandon call to the request.
 */
package ad.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.torbedor.app.PluginRely;

// 播放器的音频焦点与耳机拔出管理
public class AudioFocusController {

    public AudioManager audioManager;

    public BroadcastReceiver headsetReceiver;

    public PluginRely.IFocusPlayer player;

    public AudioFocusController(PluginRely.IFocusPlayer player) {
        this.player = player;
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    // A missing state extra also defaults to 0, so it is handled as an unplug.
                    int intExtra = intent.getIntExtra("state", 0);//0代表拔出
                    if (intExtra == 0) {
                        if (AudioFocusController.this.player.isPlaying()) {
                            AudioFocusController.this.player.pause();
                        }
                    }
                }
            }
        };
        audioManager = (AudioManager) PluginRely.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        registerHeadsetReceiver();
    }

    /**
     * 取消监听耳机事件
     */
    public void unregisterHeadsetReceiver() {
        // The platform throws IllegalArgumentException if this receiver is not currently
        // registered, so call this once for each registration.
        PluginRely.getAppContext().unregisterReceiver(headsetReceiver);
    }

    /**
     * 注册监听耳机事件
     */
    public void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        PluginRely.getAppContext().registerReceiver(headsetReceiver, filter);
    }

    /**
     * 放弃音频焦点
     */
    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(focusListener);
    }

    /**
     * 请求音频焦点
     */
    public void requestAudioFocus() {
        audioManager.requestAudioFocus(focusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Android 音频焦点监听
     */
    public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Set only when focus loss paused the player, so a later gain resumes only playback that
        // the user had not paused.
        public boolean pausedByFocusLoss;

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Both checks are needed: a player the user paused stays paused, and a player
                    // already playing is not started again.
                    if (!player.isPlaying() && pausedByFocusLoss) {
                        player.start();
                        pausedByFocusLoss = false;

                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 失去焦点时暂停，重新获得焦点后恢复播放
                    if (player.isPlaying()) {
                        player.pause();
                        pausedByFocusLoss = true;
                    }
                    break;
                // Stops instead of pausing and leaves the flag unset, so a later gain does not
                // restart playback; other focus values, such as ducking, fall through with no
                // action.
                case AudioManager.AUDIOFOCUS_NONE:
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    break;
            }
        }
    };

}
