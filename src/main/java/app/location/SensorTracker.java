package app.location;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public final class SensorTracker implements SensorEventListener {

    public boolean registered;
    public SensorManager sensorManager;
    public Handler handler;
    public long sampleCount;
    public Sensor pressureSensor;
    public Sensor rotationSensor;
    public double[] gravity;
    public Sensor accelerometer;
    public volatile double accelerationSum = 0.0;
    public double linearX;
    public double linearY;

    public double linearZ;
    public long lastSampleTime = 0L;
    public float heading = 0.0F;
    public double averageAcceleration;

    public double altitude;

    // Low-pass filters gravity out of the reading and averages the linear acceleration over 30 samples
    public final void processAcceleration(float[] values) {
        double[] gravity = this.gravity;
        // Low-pass filter with alpha 0.2: each gravity component keeps 80% of its old value and
        // takes 20% of the reading, e.g. old 9.0 and reading 10.0 give 9.2. gravity must hold 3
        // elements before the first event.
        double smoothedX = gravity[0] * 0.800000011920929;
        float x = values[0];
        double gravityX = gravity[0] = smoothedX + x * 0.19999999F;
        double smoothedY = gravity[1] * 0.800000011920929;
        float y = values[1];
        double gravityY = gravity[1] = smoothedY + y * 0.19999999F;
        double smoothedZ = gravity[2] * 0.800000011920929;
        float z = values[2];
        double gravityZ = gravity[2] = smoothedZ + 0.19999999F * z;
        this.linearX = x - gravityX;
        this.linearY = y - gravityY;
        this.linearZ = z - gravityZ;
        long now = System.currentTimeMillis();
        // The filter runs on every event, but magnitudes are accumulated at most once per 100 ms
        // of wall-clock time, so a batch of 30 spans at least 3 s.
        if (now - this.lastSampleTime < 100L) {
            return;
        }
        double linearX = this.linearX;
        double linearY = this.linearY;
        double linearZ = this.linearZ;
        double magnitude = Math.sqrt(linearZ * linearZ + (linearY * linearY + linearX * linearX));
        this.sampleCount += 1L;
        this.lastSampleTime = now;
        this.accelerationSum += magnitude;
        // averageAcceleration keeps the last complete batch mean until the next batch of 30
        // finishes.
        if (this.sampleCount >= 30L) {
            this.averageAcceleration = this.accelerationSum / this.sampleCount;
            this.accelerationSum = 0.0;
            this.sampleCount = 0L;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event == null) {
            return;
        }
        int type;
        try {
            type = event.sensor.getType();
            // Types 1, 6 and 11 are the platform's accelerometer, pressure and rotation-vector
            // constants. Event values are cloned before use.
            if (type == 1) {
                if (this.accelerometer != null) {
                    float[] values = event.values.clone();
                    this.processAcceleration(values);
                }
                return;
            }
        } catch (Throwable e) {
            return;
        }
        if (type == 6) {
            try {
                if (this.pressureSensor != null) {
                    float[] values = event.values.clone();
                    // Pressure in hPa is converted to metres against standard sea-level pressure,
                    // then truncated toward zero to two decimals, e.g. 123.456 becomes 123.45.
                    float height = SensorManager.getAltitude(1013.25F, values[0]);
                    long scaled = (long) ((double) height * 100.0D);
                    this.altitude = (float) ((double) scaled / 100.0D);
                }
            } catch (Throwable e) {
            }
            return;
        }
        if (type == 11) {
            try {
                if (this.rotationSensor != null) {
                    float[] values = event.values.clone();
                    float[] rotationMatrix = new float[9];
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, values);
                    float[] orientation = new float[3];
                    SensorManager.getOrientation(rotationMatrix, orientation);
                    float degrees = this.heading = (float) Math.toDegrees((double) orientation[0]);
                    // Azimuth arrives in -180..180. Values of zero or below are shifted up by 360
                    // and then floored, e.g. -90.5 gives 269.5 and then 269, and 0 becomes 360.
                    if (!(degrees > 0.0F)) {
                        degrees += 360.0F;
                    }

                    this.heading = (float) Math.floor((double) degrees);
                }
            } catch (Throwable e) {
            }
        }
    }

    public final void unregisterAll() {
        // registered is cleared first, so a second call does nothing. Each unregister has its own
        // try, so one failure does not stop the others.
        if (this.sensorManager != null && this.registered) {
            this.registered = false;

            try {
                Sensor sensor = this.pressureSensor;
                if (sensor != null) {
                    this.sensorManager.unregisterListener(this, sensor);
                }
            } catch (Throwable e) {
            }

            try {
                Sensor sensor = this.rotationSensor;
                if (sensor != null) {
                    this.sensorManager.unregisterListener(this, sensor);
                }
            } catch (Throwable e) {
            }

            try {
                Sensor sensor = this.accelerometer;
                if (sensor != null) {
                    this.sensorManager.unregisterListener(this, sensor);
                }
            } catch (Throwable e) {
            }

        }
    }
}
