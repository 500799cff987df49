/*
 * Shows the live total magnetic field strength from the device's default magnetic field sensor as
 * a number, a gauge, a running maximum and a four-level colored status. The listener is registered
 * in onResume only when a sensor exists and is removed in onPause, so readings arrive only while
 * the screen is in the foreground. onSensorChanged drives every view update. maxValue is kept
 * across pause and resume for as long as the same activity instance lives.
 */
package com.dralario.camerascanner.activity;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.view.GaugeView;


public class MagneticActivity extends BaseActivity implements SensorEventListener {

    public SensorManager sensorManager;
    /**
     * Null when the device has no magnetic field sensor; onResume checks it before registering.
     */
    public Sensor magneticSensor;

    // UI 控件
    public GaugeView gaugeView;
    public TextView valueText, statusText, maxValueText;
    /**
     * Starts at zero, so the first positive reading always sets the maximum label; nothing in this
     * class resets it.
     */
    public float maxValue = 0f;  // 记录本次最大磁场强度

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnetic);

        setTitleBar("磁场检测");

        gaugeView = findViewById(R.id.gauge_view);
        valueText = findViewById(R.id.value_text);
        statusText = findViewById(R.id.status_text);
        maxValueText = findViewById(R.id.max_value_text);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Without a sensor no listener is registered, so the value, gauge and maximum views keep
        // their layout defaults and only the status shows the unsupported text in red.
        if (magneticSensor == null) {
            Toast.makeText(this, "您的设备不支持磁场传感器", Toast.LENGTH_LONG).show();
            statusText.setText("设备不支持");
            statusText.setTextColor(Color.parseColor("#e74c3c"));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (magneticSensor != null) {
            // SENSOR_DELAY_UI asks for a rate suited to screen updates rather than fast sampling.
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops callbacks while the screen is not visible, pairing with the registration in
        // onResume.
        sensorManager.unregisterListener(this);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Only magnetic field events are handled; any other sensor type is ignored.
        if (event.sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD) return;

        // 计算合成磁场强度（微特斯拉 μT）
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Length of the three-axis vector in microtesla; for example x=30, y=40, z=0 gives
        // sqrt(900+1600)=50 μT.
        float magneticStrength = (float) Math.sqrt(x * x + y * y + z * z);

        // 更新最大值记录
        if (magneticStrength > maxValue) {
            maxValue = magneticStrength;
            maxValueText.setText(String.format("最大值: %.1f μT", maxValue));
        }

        // 更新数值文字
        valueText.setText(String.format("%.1f", magneticStrength));

        // 更新仪表盘
        gaugeView.setValue(magneticStrength);

        // 根据数值更新状态和颜色
        String status;
        int color;
        // Bands are below 60 normal, 60 to below 100 mild, 100 to below 200 elevated, and 200 or
        // more strong; for example 50 μT is green and 150 μT falls in the third band.
        if (magneticStrength < 60) {
            status = "正常";
            color = Color.parseColor("#27ae60");
        } else if (magneticStrength < 100) {
            status = "轻微异常";
            color = Color.parseColor("#f39c12");
        } else if (magneticStrength < 200) {
            status = "⚠️ 异常偏高";
            color = Color.parseColor("#e67e22");
        } else {
            status = "🚨 强烈异常";
            color = Color.parseColor("#e74c3c");
        }

        statusText.setText(status);
        statusText.setTextColor(color);
        // The number takes the same color as the status, so both change band together.
        valueText.setTextColor(color);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
