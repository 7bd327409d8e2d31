/*
 * Assembles a HardwareInfo snapshot from build constants and the sensor list. getHardwareInfo
 * calls each private reader once and hands the results to the HardwareInfoBuilder. Build values
 * are read directly, while the ABI lists are joined into one underscore-separated string on
 * Android 21 and later and left null below that. The sensor list is read through the context
 * stored in AppContext by the constructor, and any failure there gives an empty list rather than
 * an error.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.List;

public class HardwareInfoCollector implements HardwareInfoSource {

  static final String TAG = Logger.getTag(HardwareInfoCollector.class);

  public HardwareInfoCollector(Context context) {
    AppContext.setContext(context);
  }

  private String getFingerprint() {
    return Build.FINGERPRINT;
  }

  private String getHardware() {
    return Build.HARDWARE;
  }

  private String getBootloader() {
    return Build.BOOTLOADER;
  }

  private String getModel() {
    return Build.MODEL;
  }

  private String getManufacturer() {
    return Build.MANUFACTURER;
  }

  private String getDevice() {
    return Build.DEVICE;
  }

  private String getSupportedAbis() {
    String supportedAbis;
    // SUPPORTED_ABIS and its 32-bit and 64-bit variants exist only from API 21, hence the version
    // guard.
    if (Validator.isAboveOrEqualsToAndroid21()) {
      supportedAbis = joinAbis(Build.SUPPORTED_ABIS);
    } else {
      supportedAbis = null;
    }
    return supportedAbis;
  }

  private String getSupported32BitAbis() {
    String supportedAbis;
    if (Validator.isAboveOrEqualsToAndroid21()) {
      supportedAbis = joinAbis(Build.SUPPORTED_32_BIT_ABIS);
    } else {
      supportedAbis = null;
    }
    return supportedAbis;
  }

  private String getSupported64BitAbis() {
    String supportedAbis;
    if (Validator.isAboveOrEqualsToAndroid21()) {
      supportedAbis = joinAbis(Build.SUPPORTED_64_BIT_ABIS);
    } else {
      supportedAbis = null;
    }
    return supportedAbis;
  }

  private List<SensorInfo> getSensors() {
    try {
      SensorManager sensorManager =
          (SensorManager) AppContext.get().getSystemService(Context.SENSOR_SERVICE);
      // A missing sensor service makes this call throw, which lands in the catch and returns an
      // empty list.
      List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
      List<SensorInfo> sensors = new ArrayList<>();
      for (Sensor sensor : sensorList) {
        // Only name and vendor are kept from each sensor.
        SensorInfo sensorInfo = new SensorInfo(sensor.getName(), sensor.getVendor());
        sensors.add(sensorInfo);
      }
      return sensors;
    } catch (Exception e) {
      return new ArrayList<>();
    }
  }

  @Override
  public HardwareInfo getHardwareInfo() {
    return new HardwareInfo.HardwareInfoBuilder()
        .withSensorInfo(getSensors())
        .withHardware(getHardware())
        .withBootloader(getBootloader())
        .withFingerprint(getFingerprint())
        .withSupported32bitAbis(getSupported32BitAbis())
        .withSupported64bitAbis(getSupported64BitAbis())
        .withSupportedAbis(getSupportedAbis())
        .withModel(getModel())
        .withManufacturer(getManufacturer())
        .withDevice(getDevice())
        .build();
  }

  private String joinAbis(String[] abis) {
    StringBuilder builder = new StringBuilder();
    // An empty array skips the loop and gives an empty string, not null.
    if (abis.length > 0) {
      for (String abi : abis) {
        builder.append(abi).append("_");
      }

      // This drops the trailing separator; e.g. [arm64-v8a, armeabi-v7a] builds
      // "arm64-v8a_armeabi-v7a_" and ends as "arm64-v8a_armeabi-v7a".
      builder.deleteCharAt(builder.lastIndexOf("_"));
    }
    return builder.toString();
  }
}
