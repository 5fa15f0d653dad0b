/*
 * Turns accelerometer readings into one of four orientation ranges and tells a listener when the
 * range changes. OrientationSender converts each event into an angle from 0 to 359, or -1 when the
 * device lies nearly flat, and posts it as message 888 to the handler, which keeps
 * currentOrientation and calls the listener with 8, 9, 0 or 1. SensorWatcher computes the same
 * angle and, on entering certain ranges, registers OrientationSender on the accelerometer and
 * unregisters itself.
 */
package com.zenrimex.cyvabex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

public final class OrientationMonitor {
    /******************************
     * component definitions
     ******************************/
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public OrientationSender orientationSender;
    public SensorWatcher sensorWatcher;
    /**
     * Fetched from the same sensor service as sensorManager; used only to unregister
     * sensorWatcher.
     */
    public SensorManager listenerManager;
    /******************************
     * state attribute definitions
     ******************************/
    // 纪录当前手机的朝向
    // 1: 45°~135°, 2: 135°~225°, 3: 225°~315°, 4: 315°~45°
    int currentOrientation = 4;
    /**
     * May be null; each notification checks it first.
     */
    OrientationListener listener;
    /**
     * A Handler built without a Looper binds to the thread creating this object, which must have
     * one, such as the UI thread; posted angles are handled there in order.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    // Bounds are exclusive, so exactly 0, 45, 135, 225 and 315, and -1 from a flat
                    // device, match no branch and leave the state unchanged.
                    int direction = msg.arg1;
                    // 根据角度区间切换朝向状态，状态变化时通知监听者
                    if (direction > 45 && direction < 135) {
                        // Only changes are reported: further angles within the same range send
                        // nothing.
                        if (currentOrientation != 1) {
                            if (listener != null) {
                                // Range 1 is reported as 8, range 2 as 9, range 3 as 0 and range 4
                                // as 1.
                                listener.onOrientationChange(8);
                            }
                            currentOrientation = 1;
                        }
                    } else if (direction > 135 && direction < 225) {
                        if (currentOrientation != 2) {
                            if (listener != null) {
                                listener.onOrientationChange(9);
                            }
                            currentOrientation = 2;
                        }
                    } else if (direction > 225 && direction < 315) {
                        if (currentOrientation != 3) {
                            if (listener != null) {
                                listener.onOrientationChange(0);
                            }
                            currentOrientation = 3;
                        }
                    } else if (((direction > 315 && direction < 360) || (direction > 0 && direction < 45))) {
                        if (currentOrientation != 4) {
                            if (listener != null) {
                                listener.onOrientationChange(1);
                            }
                            currentOrientation = 4;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public OrientationMonitor(Activity activity, OrientationListener _listener) {
        listener = _listener;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationSender = new OrientationSender(handler);

        listenerManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The constructor itself registers no sensor listener.
        sensorWatcher = new SensorWatcher();
    }

    /******************************
     * listener interface definition
     ******************************/
    public interface OrientationListener {
        public void onOrientationChange(int orientation);
    }

    /******************************
     * inner class definitions
     ******************************/
    public final class OrientationSender implements SensorEventListener {
        private Handler handler;

        OrientationSender(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int orientation = -1;
            float valueX = 0.0f, valueY = 0.0f, valueZ = 0.0f;
            // Each axis value is negated before use; DATA_X, DATA_Y and DATA_Z index 0, 1 and 2 of
            // values.
            valueX = -event.values[SensorManager.DATA_X];
            valueY = -event.values[SensorManager.DATA_Y];
            // The test passes when the horizontal part of gravity is at least half the vertical
            // part, about 26.6 degrees of tilt from flat; otherwise orientation stays -1.
            valueZ = -event.values[SensorManager.DATA_Z];
            // 通过传感器记录数据取得朝向数根据传感器3个轴的数据计算而来
            if ((valueX * valueX + valueY * valueY) * 4 >= valueZ * valueZ) {
                // 使用反三角函数计算当前手机朝向向量和重力向量间斯夹角
                double rad = Math.atan2(-valueY, valueX);
                // 将夹角转为角度表示
                float grad = (float) rad * 57.29578F;
                // Worked example: values (9.8, 1, 0) give valueX -9.8 and valueY -1; atan2(1,
                // -9.8) is about 174.2 degrees, rounded to 174, so 90 - 174 = -84, normalized to
                // 276, which the handler places in range 3.
                orientation = 90 - Math.round(grad);
                // 正规化orientationDegree至 0 - 359
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            if (handler != null) {
                // A message is sent for every event, -1 included, and the handler ignores -1.
                handler.obtainMessage(888, orientation, 0).sendToTarget();
            }
        }
    }

    /**
     * A non-static inner class, so it reads currentOrientation and the sensor fields of its
     * OrientationMonitor.
     */
    public final class SensorWatcher implements SensorEventListener {
        SensorWatcher() {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Runs the same angle math as OrientationSender but acts on the result directly
            // instead of posting it.
            int orientation = -1;
            float x = 0.0f, y = 0.0f, z = 0.0f;
            x = -event.values[SensorManager.DATA_X];
            y = -event.values[SensorManager.DATA_Y];
            z = -event.values[SensorManager.DATA_Z];
            //方向根据加速度传感器信息获得
            if ((x * x + y * y) * 4 >= z * z) {
                //通过反三角函数获得指南针方向
                double rad = Math.atan2(-y, x);
                //将弧度转为角度
                float direct = (float) rad * 57.29578F;
                //将反三角方向转换为指南针指的角度
                orientation = 90 - Math.round(direct);
                //正规化orientationDegree至0-359度
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            // Between 225 and 315 it switches over when the stored range is 1 or 3; between 315
            // and 45 it switches over when the stored range is 4 or 2. Switching over registers
            // OrientationSender at SENSOR_DELAY_UI and unregisters this watcher.
            if (orientation > 225 && orientation < 315) {
                if (!(currentOrientation == 4 || currentOrientation == 2)) {
                    sensorManager.registerListener(
                            orientationSender, accelerometer, SensorManager.SENSOR_DELAY_UI);
                    listenerManager.unregisterListener(sensorWatcher);
                }
            } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                if (currentOrientation == 4 || currentOrientation == 2) {
                    sensorManager.registerListener(
                            orientationSender, accelerometer, SensorManager.SENSOR_DELAY_UI);
                    listenerManager.unregisterListener(sensorWatcher);
                }
            }
        }
    }
}
