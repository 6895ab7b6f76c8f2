/*
 * Tracks the device position from the network provider and turns each fix into a short place name.
 * The constructor seeds location from the last known network fix and subscribes when that provider
 * is enabled. Each onLocationChanged stores latitude and longitude, reverse-geocodes one address
 * and stores the cleaned name. lat and lon stay 0.0 and the name stays null until the first
 * callback. stopUpdates and restartUpdates remove and re-add the same subscription.
 */
package qualatia.allincam.common;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationFinder implements LocationListener {


    private Context context;

    private Location location;
    private double lat;
    private double lon;
    private String myAddress;

    private LocationManager locationManager;

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1000;
    /**
     * 600,000 ms, which is ten minutes.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 10;

    public LocationFinder(Context ctx) {
        this.context = ctx;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }


        Criteria criteria = new Criteria();
        locationManager.getBestProvider(criteria, true);


        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isNetworkEnabled) {
            // Zero time and zero distance ask for every update the provider delivers.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0L,
                    0.0F, this);
        }





    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
        // A null fix leaves both coordinates at -1.0, which are then passed to the geocoder like
        // any other pair.
        try {
            lat = location.getLatitude();
            lon = location.getLongitude();
        } catch (NullPointerException e) {
            lat = -1.0;
            lon = -1.0;
        }

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        List<Address> addresses = null;
        // On an I/O failure, addresses stays null and the fixed fallback name is used below.
        try {
            addresses = geocoder.getFromLocation(lat, lon, 1);
        } catch (IOException e) {
            e.printStackTrace();


        }
        String temp;

        if (addresses != null && addresses.size() > 0 && addresses.get(0).getMaxAddressLineIndex() >= 0) {
            int maxLine = addresses.get(0).getMaxAddressLineIndex();
            // Uses the second-to-last address line as the place name, or the only line.
            temp = addresses.get(0).getAddressLine(Math.max(maxLine - 1, 0));
            String city = cleanString(temp);
            temp = addresses.get(0).getAddressLine(maxLine);
            cleanString(temp);


            myAddress = city;
        } else
            myAddress = "Dünya";


    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void restartUpdates() {
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                0L,
                0.0F, this);
    }

    public void stopUpdates() {
        locationManager.removeUpdates(this);

    }

    public String _getLocation() {
        return myAddress;
    }

    public double _getLatitude() {
        return lat;
    }

    public double _getLongitude() {
        return lon;
    }

    /**
     * Splits on commas and single whitespace characters, drops every token containing a digit, and
     * rejoins the rest with spaces. It then removes apostrophes and turns slashes, commas and
     * spaces into hyphens. For "Main Street 12, Springfield" the tokens are Main, Street, 12, an
     * empty one and Springfield. Dropping 12 gives "Main Street  Springfield", which becomes
     * "Main-Street--Springfield".
     */
    public String cleanString(String input) {

        String[] inputList = input.split(",|\\s");
        String temp = "";

        for (int index = 0; index < inputList.length; index++) {
            if (!inputList[index].matches(".*[0-9]+.*")) {
                temp = temp + inputList[index] + " ";
            }

        }
        temp = temp.trim();

        temp = temp.replace("'", "");
        temp = temp.replace("/", "-");
        temp = temp.replace(",", "-");
        temp = temp.replace(" ", "-");

        return temp;

    }
}
