package unnamed;

import android.location.LocationManager;
import android.os.Build;

import java.util.WeakHashMap;

public abstract class LocationUtils {

  static {
    new WeakHashMap<>();
  }

  /**
   * Returns true if location is enabled; before API 28, if the network or GPS provider is enabled.
   */
  public static boolean isLocationEnabled(LocationManager locationManager) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return PlatformTextCompat.isLocationEnabled(locationManager);
    }
    return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
}
