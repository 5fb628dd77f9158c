package launcher;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's GPS receiver, under open sky in central Beijing (Robolectric's never gets a fix): while the app listens
 * on the gps provider, it reports a fix once a second of the device's time, with its accuracy, altitude,
 * elapsed-realtime time and the number of satellites used (extras "satellites"). install() starts it; the start and tests call it.
 */
public final class GpsReceiver {

    public static void install() {
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()) {
                    Location fix = new Location(LocationManager.GPS_PROVIDER);
                    fix.setLatitude(39.9087);
                    fix.setLongitude(116.3975);
                    fix.setAccuracy(5);
                    fix.setAltitude(44);
                    fix.setTime(System.currentTimeMillis());
                    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    Bundle extras = new Bundle();
                    extras.putInt("satellites", 9);
                    fix.setExtras(extras);
                    gps.simulateLocation(LocationManager.GPS_PROVIDER, fix);
                }
                main.postDelayed(this, 1000);
            }
        });
    }
}
