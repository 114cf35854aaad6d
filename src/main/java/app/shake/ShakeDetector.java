/*
 * Turns accelerometer readings into shake events and also offers vibration patterns. A sensor
 * event that comes sooner than the sensitivity's interval after the last processed one is dropped.
 * Otherwise the change from the previous reading is divided by the elapsed milliseconds and scaled
 * into a speed, and a speed at or above the threshold raises shakeCount. The listener is called
 * when shouldTrigger accepts that count, so one sensitivity string chooses the threshold, the
 * interval and the trigger rule together. Construction registers the sensor listener at once.
 */
package app.shake;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.text.TextUtils;

import com.torbedor.utils.LOG;

import app.runtime.SdkDelegate;

import ad.util.AppEnv;

/**
 * 晃动感应器
 */

public class ShakeDetector implements SensorEventListener {
    /**
     * Speed thresholds, compared with the time-scaled speed from onSensorChanged; a larger value
     * needs a harder shake.
     */
    public final static int THRESHOLD_LIGHT = 2000;
    public final static int THRESHOLD_NORMAL = 2500;
    public final static int THRESHOLD_WEIGHT = 3000;

    /**
     * Minimum milliseconds between processed sensor events; the elapsed time is also the divisor
     * when speed is computed.
     */
    public final static int INTERVAL_LIGHT = 35;
    public final static int INTERVAL_NORMAL = 55;
    public final static int INTERVAL_WEIGHT = 75;
    /**
     * A positive priority from SdkDelegate for the sensitivity string overrides the table, and
     * zero or less falls back to it; a null, empty or unknown sensitivity gets THRESHOLD_LIGHT.
     */
    private int getThreshold() {

        int pri = SdkDelegate.getInstance().getPriority(sensitivity);
        if(pri > 0) {
            return pri;
        }

        if(!TextUtils.isEmpty(sensitivity)){
            if(isLight()){
                return THRESHOLD_LIGHT;
            }else if(isNormal()){
                return THRESHOLD_NORMAL;
            }else if(isWeight()){
                return THRESHOLD_WEIGHT;
            }
        }
        return THRESHOLD_LIGHT;
    }

    private int getInterval(){
        if(!TextUtils.isEmpty(sensitivity)){
            if(isLight()){
                return INTERVAL_LIGHT;
            }else if(isNormal()){
                return INTERVAL_NORMAL;
            }else if(isWeight()){
                return INTERVAL_WEIGHT;
            }
        }

        return INTERVAL_LIGHT;
    }

    /**
     * Counts are threshold hits since the last reset: LIGHT fires only on the first, NORMAL only
     * on the second, and WEIGHT on the third and each one after; an empty or unknown sensitivity
     * fires on every hit.
     */
    private boolean shouldTrigger(int count){
        boolean shouldTrigger = true;
        if(!TextUtils.isEmpty(sensitivity)){
            if(isLight()){
                shouldTrigger = count==1;
            }else if(isNormal()){
                shouldTrigger = count==2;
            }else if(isWeight()){
                shouldTrigger = count>=3;
            }
        }

        return shouldTrigger;
    }

    public ShakeListener listener;
    /**
     * Time of the last processed sensor event, not of the last shake; it starts at zero, so the
     * first event sees a huge interval and a speed near zero.
     */
    public long lastShakeTime;
    public int shakeCount;
    /**
     * Previous reading, used to compute the per-axis change; all three are zero before the first
     * event.
     */
    public float lastX, lastY, lastZ;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Vibrator vibrator;
    public String sensitivity;

    public ShakeDetector(Context context, String sensitivity){
        this.sensitivity = sensitivity;
        init(context);
    }

    public void init(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {//获得加速度感应器
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        //注册侦听
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

        shakeCount = 0;
    }

    /**
     * Comparison ignores case and is false for a null sensitivity, since the call is made on the
     * literal.
     */
    public boolean isLight(){
        return "LIGHT".equalsIgnoreCase(sensitivity);
    }

    public boolean isNormal(){
        return "NORMAL".equalsIgnoreCase(sensitivity);
    }

    public boolean isWeight(){
        return "WEIGHT".equalsIgnoreCase(sensitivity);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void vibrate() {
        if(vibrator != null){
            vibrator.vibrate(200);
        }
    }

    @SuppressLint("MissingPermission")
    public void vibrateWarning() {
        if(vibrator != null){
            // Android reads the array as alternating off and on times in milliseconds: wait 800,
            // buzz 200, three times over; -1 means no repeat.
            long[] pauses = {800,200, 800, 200, 800, 200};//停止 开启 停止
            vibrator.vibrate(pauses, -1);//只震一次
        }
    }

    /**
     * 报信号: 0.1w 0.4s, 0.6w, 1.8s
     */
    @SuppressLint("MissingPermission")
    public void vibrateSignal() {

        if(vibrator != null){
            // Wait 100 ms, buzz 400, pause 600, buzz 1800.
            long[] pauses = {100,400, 600, 1800};//停止 开启 停止 开启,单位毫秒，不循环
            vibrator.vibrate(pauses, -1);//只震一次
        }
    }

    // 注册
    public void register() {
        // Resets shakeCount even when no sensor is available, so a LIGHT or NORMAL detector can
        // fire again after re-registering.
        if (accelerometer != null && sensorManager != null) {
            //注册侦听
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        shakeCount = 0;
    }

    // 取消注册
    @SuppressLint("MissingPermission")
    public void unregister() {
        if(sensorManager != null){
            sensorManager.unregisterListener(this);
        }
    }

    @SuppressLint("MissingPermission")
    public void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long timeNow = System.currentTimeMillis();
        long timeInterval = timeNow - lastShakeTime;
        // Throttling happens before lastShakeTime is updated, so dropped events do not move the
        // window forward.
        if (timeInterval < getInterval()) {
            return;
        }
        lastShakeTime = timeNow;
        //加速度 x ，y，z 轴的尺寸
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        //加速度变化
        float deltaX = x -lastX;
        float deltaY = y -lastY;
        float deltaZ = z -lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ);

        LOG.D("shake11","timeInterval: " + timeInterval + " Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ  \n" +
                "                * deltaZ): " + speed);


        //按时间间隔换算速度
        speed = speed / timeInterval * 10000;;

        LOG.I("shake11" ,"当前speed: " + speed + " 速度阀值设定: " + getThreshold() );

        // Example with NORMAL: a reading change of 15 over 55 ms gives 15 / 55 * 10000 ≈ 2727,
        // which meets 2500 and counts as a hit.
        if (speed >= getThreshold()) {
            shakeCount ++;

            if (AppEnv.isDebuggable()) {
                LOG.E("shake11", "当前speed: " + speed + " 速度阀值设定: " + getThreshold() + " 时间监测间隔设定: " + getInterval()+
                        " 达到阀值的次数: " + shakeCount);
            }

            if (listener != null) {
               if(shouldTrigger(shakeCount)) {
                   listener.onShake();
               }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface ShakeListener{
        void onShake();
    }

    public void vibrateOnce() {
        vibrate();
    }
}
