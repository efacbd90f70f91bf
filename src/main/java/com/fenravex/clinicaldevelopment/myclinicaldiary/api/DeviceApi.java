/*
 * Registers this install with the backend and keeps the identifiers that registration needs in
 * static state. setDeviceToken asks Firebase Messaging for a token, stores it through
 * onNewDeviceToken, then calls setInstallationID, which reuses the "DeviceID" preference or
 * fetches and saves a Firebase Installations ID. sendDeviceID builds a DeviceData from that shared
 * state and posts it. On success it stores the reply and, if the user still owes a EULA, sends it
 * through sendEulaToServer. On failure it falls back to the older device-token call. Both Firebase
 * lookups finish asynchronously, so sendDeviceID can run before installationID is filled.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.api;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.AppInfo;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.DeviceData;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.DeviceInfo;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.DeviceToken;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.EulaRecord;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.OSInfo;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;

public final class DeviceApi {
    private static final String TAG = "DeviceApi";

    private static SharedPreferences prefs;

    private static String fcmToken;

    private static DeviceToken deviceToken;

    private static String installationID;

    static{
        // Resolved when the class is first loaded, so MyClinicalDiary.INSTANCE must already exist
        // at that moment.
        prefs = PreferenceManager.getDefaultSharedPreferences(MyClinicalDiary.INSTANCE);
    }

    private DeviceApi() {
        //private constructor
    }

    /**
     * Does nothing until onNewDeviceToken has set fcmToken. Any exception thrown while building
     * the request is caught and printed rather than passed to the caller.
     */
    public static void sendDeviceID() {
        try {
            if (MyClinicalDiary.INSTANCE != null) {
                String deviceFamily = Build.MANUFACTURER;
                String deviceModel = Build.MODEL;
                String osVersion = Build.VERSION.RELEASE;
                String appName = MyClinicalDiary.INSTANCE.getString(R.string.app_long_name);
                String applicationPackage = MyClinicalDiary.INSTANCE.getPackageName();
                PackageManager packageManager = MyClinicalDiary.INSTANCE.getPackageManager();
                // Without an EULA record yet the device is registered with no EULA user.
                String eulaUserID = Optional.ofNullable(EulaRecord.INSTANCE).map(EulaRecord::getUserID).orElse(null);
                // Function.Util.safe turns a thrown package lookup failure into a null, which
                // empties the Optional and yields "Unknown".
                String versionName = Optional.ofNullable(packageManager)
                        .map(Function.Util.safe(pm -> pm.getPackageInfo(applicationPackage, 0)))
                        .map(pi -> pi.versionName)
                        .orElse("Unknown");

                // installationID is read as it stands now and may still be null or empty if the
                // Installations lookup has not completed.
                final DeviceData deviceData = new DeviceData(
                        installationID,
                        eulaUserID,
                        new DeviceInfo(deviceFamily, deviceModel),
                        new OSInfo("Android", osVersion),
                        new AppInfo(appName, versionName),
                        fcmToken);
                // The flag is cleared only when the EULA is sent below, so a call without a token or
                // with a failed device data request leaves it for the next one.
                final boolean doSendEulaToServer = User.getSharedInstance().getRequireEula();
                if (doSendEulaToServer) {
                    Log.d(TAG, "Send EULA to server");
                }
                if (fcmToken != null) {
                    ApiCallTask.execute(
                            service -> service.sendDeviceData(deviceData),
                            response -> {
                                // Only the first element of the reply body is kept; an empty body
                                // sets DeviceData.INSTANCE to null.
                                DeviceData.INSTANCE = Stream.of(response.body())
                                        .findFirst()
                                        .orElse(null);
                                // EulaRecord.INSTANCE is re-checked here because it may have
                                // changed since the request was queued.
                                if (doSendEulaToServer && EulaRecord.INSTANCE != null) {
                                    User.getSharedInstance().setRequireEula(false);
                                    sendEulaToServer();
                                }
                            },
                            response -> ApiCallTask.execute(
                                    service -> service.sendDeviceToken(deviceFamily, deviceModel, "Android",
                                            osVersion, appName, versionName, eulaUserID, deviceToken),
                                    resp -> {
                                    }));
                }else{
                    Log.d(TAG, "Failed to get fcmToken");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs EulaRecord.INSTANCE to be set before the call. On success the server's first returned
     * record replaces the local one; if the body is empty, the record that was sent is kept.
     */
    public static void sendEulaToServer() {
        String eulaUserID = EulaRecord.INSTANCE.getUserID();
        final EulaRecord eulaRecord = Optional.ofNullable(EulaRecord.INSTANCE)
                    .orElse(new EulaRecord(
                            installationID,
                            eulaUserID,
                            User.getSharedInstance().getEulaData(),
                            true));
            Log.d(TAG, "Sending EULA to server with accepted = " + eulaRecord.getAccepted()
                    + " for installationID " + eulaRecord.getDeviceID());
            ApiCallTask.execute(
                    service -> service.setSignedEula(installationID, eulaRecord),
                    response -> EulaRecord.INSTANCE = Stream.of(response.body())
                            .findFirst()
                            .orElse(eulaRecord),
                    response -> Log.d(TAG, "Failed to record EULA status " + response.toString()));
        }

    /**
     * Requires onNewDeviceToken to have run first, since deviceToken starts out null.
     */
    public static String getDeviceToken() {
        return deviceToken.getDeviceToken();
    }

    /**
     * Keeps the raw string for the sendDeviceID guard and a wrapped DeviceToken for the fallback
     * request.
     */
    public static void onNewDeviceToken(String deviceToken) {
        fcmToken = deviceToken;
        DeviceApi.deviceToken = new DeviceToken(fcmToken);
    }

    public static void setDeviceToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.v(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String deviceToken = task.getResult();
                        Log.v(TAG, "FCM token received");
                        onNewDeviceToken(deviceToken);
                        setInstallationID();
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onNewInstallationID(String id) {
       DeviceApi.installationID = id;
    }

    public static void setInstallationID() {
        // A null field falls back to the saved preference, and a missing preference falls back to
        // "", which triggers the fetch below.
        installationID = Optional.ofNullable(installationID).orElse(prefs.getString("DeviceID",""));

        if (installationID.isEmpty()){
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    String deviceId = task.getResult();
                    Log.d("Installations", "Installation ID: " + deviceId);
                    // The ID is saved before the field is set, so later calls and restarts reuse
                    // it without asking Firebase again.
                    prefs.edit().putString("DeviceID", deviceId).apply();
                    onNewInstallationID(deviceId);
                } else {
                    Log.e("Installations", "Unable to get Installation ID");
                }
            });
        }
    }

    public static String getInstallationID() {
        return installationID;
    }
}
