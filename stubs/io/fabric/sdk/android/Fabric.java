// Stands in for Fabric (io.fabric.sdk.android:fabric), the start-up of the Crashlytics crash-report
// service, which no registry here serves: it only logs which kits were started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * Only Crashlytics kits are taken here, where the library accepts any Kit.
     */
    public static Fabric with(Context context, Crashlytics... kits) {
        Log.i("Fabric", "with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
