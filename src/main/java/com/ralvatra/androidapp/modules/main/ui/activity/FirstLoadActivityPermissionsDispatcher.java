/*
 * Routes FirstLoadActivity's fine-location permission flow. grantedLocationWithPermissionCheck
 * calls grantedLocation directly when the permission is held, shows the rationale when Android
 * says one is due, and otherwise asks the system with request code 0. The system's answer,
 * forwarded through onRequestPermissionsResult, leads to grantedLocation or onLocationDenied. The
 * nested request object lets the rationale dialog continue or cancel later without holding the
 * activity strongly.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class FirstLoadActivityPermissionsDispatcher {
    private static final int REQUEST_GRANTEDLOCATION = 0;

    private static final String[] PERMISSION_GRANTEDLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

    private FirstLoadActivityPermissionsDispatcher() {
    }

    static void grantedLocationWithPermissionCheck(FirstLoadActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_GRANTEDLOCATION)) {
            target.grantedLocation();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GRANTEDLOCATION)) {
            target.showRationaleForLocation(new FirstLoadActivityGrantedLocationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GRANTEDLOCATION, REQUEST_GRANTEDLOCATION);
        }

    }

    static void onRequestPermissionsResult(FirstLoadActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
        case REQUEST_GRANTEDLOCATION:
            // A grant leads to loading; otherwise the denial notice is shown, which itself
            // continues loading when closed.
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.grantedLocation();
            } else {
                target.onLocationDenied();
            }
            break;
        // Other request codes are not this class's requests and are ignored.
        default:
            break;
        }

    }

    private static final class FirstLoadActivityGrantedLocationPermissionRequest implements PermissionRequest {
        /**
         * The reference is weak so a pending rationale dialog does not keep a finished activity
         * reachable; once the activity is collected, proceed and cancel do nothing.
         */
        private final WeakReference<FirstLoadActivity> weakTarget;

        private FirstLoadActivityGrantedLocationPermissionRequest(FirstLoadActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            FirstLoadActivity target = this.weakTarget.get();
            if(target == null) {
                return;
            }

            // Uses the same request code as the direct request, so the answer is handled by the
            // same case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_GRANTEDLOCATION, REQUEST_GRANTEDLOCATION);
        }

        public void cancel() {
            FirstLoadActivity target = this.weakTarget.get();
            if(target == null) {
                return;
            }

            // Cancelling is handled the same way as a denial.
            target.onLocationDenied();
        }
    }
}
