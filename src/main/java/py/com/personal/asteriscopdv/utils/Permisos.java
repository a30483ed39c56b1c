/*
 * Checks at runtime whether the app holds the storage, location and camera permissions. If any of
 * them is missing, it asks the user for just those in one system dialog. The return value only
 * says whether everything was already granted. The user's answer arrives later through the
 * activity's permission-result callback, with request code 1.
 */
package py.com.personal.asteriscopdv.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permisos {

    private static final String TAG = Permisos.class.getSimpleName();

    // Request code passed to requestPermissions.
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * On API levels below 23, permissions are granted at install time, so this returns true. On 23
     * and above it returns true only when all five checks pass. Otherwise it starts the request
     * and returns false at once, without waiting for the user, so the caller must check again
     * after the callback.
     */
    public static boolean arePermissionsGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Storage, location and camera permissions
            int permissionWrite = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionRead = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionLocationFine = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionLocationCoarse = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            int permissionCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

            // Collects only the denied permissions, in the order read, write, fine location,
            // coarse location, camera. For example, if only camera and coarse location are denied,
            // the list is [ACCESS_COARSE_LOCATION, CAMERA].
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (permissionRead != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionLocationFine != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissionLocationCoarse != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(activity,
                        listPermissionsNeeded.toArray(new String[0]),
                        REQUEST_EXTERNAL_STORAGE);
                Log.e(TAG, "Faltan Permisos");
                return false;
            }
        }
        return true;
    }
}
