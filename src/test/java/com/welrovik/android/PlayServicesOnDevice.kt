package com.welrovik.android

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.common.ConnectionResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's part of the Play Services check (tests/README): Robolectric's device has no Google
 * Play Services, and the library's own check (signatures of the Google-signed package) can't be met
 * by a test device. Here Play Services counts as present when a test installs its package
 * (com.google.android.gms) on the device, and as missing otherwise, as on a phone without it.
 * Registered for all tests in robolectric.properties, so every test runs in the same sandbox.
 */
@Implements(className = "com.google.android.gms.common.zze", isInAndroidSdk = false)
class PlayServicesOnDevice {
    companion object {
        @JvmStatic
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = try {
            context.packageManager.getPackageInfo("com.google.android.gms", 0)
            ConnectionResult.SUCCESS
        } catch (e: PackageManager.NameNotFoundException) {
            ConnectionResult.SERVICE_MISSING
        }
    }
}

/** Puts Google Play Services on the test device (see [PlayServicesOnDevice]). */
fun AppTest.installPlayServices() =
        org.robolectric.Shadows.shadowOf(app.packageManager).installPackage(
                android.content.pm.PackageInfo().apply { packageName = "com.google.android.gms" })
