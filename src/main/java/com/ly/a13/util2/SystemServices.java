/*
 * Fetches the SMS, Wi-Fi, connectivity and telephony managers once when the class loads, which
 * needs MainActivity's context to exist, and opens app asset files as DataInputStreams for binary
 * reads.
 */
package com.ly.a13.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.ly.a13.DLW.MainActivity;

import java.io.DataInputStream;
import java.io.IOException;

// SMS, WIFI, connectivity and Telephony services
public final class SystemServices {
  public static final SmsManager smsManager;

  public static final WifiManager wifiManager;
  public static final ConnectivityManager connectivityManager;
  public static final TelephonyManager telephonyManager;
  public static final StringBuffer textBuffer;

  static {
    smsManager = SmsManager.getDefault();
    wifiManager = (WifiManager) MainActivity.getContext().getSystemService(Context.WIFI_SERVICE);
    connectivityManager = (ConnectivityManager) MainActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    telephonyManager = (TelephonyManager) MainActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    textBuffer = new StringBuffer();
  }

  // Return asset file stream by filename
  public static DataInputStream openAssetStream(String filename) throws IOException {
    // A missing asset throws IOException to the caller, which also owns closing the returned
    // stream.
    return new DataInputStream(MainActivity.getInstance().getAssets().open(filename));
  }
}
