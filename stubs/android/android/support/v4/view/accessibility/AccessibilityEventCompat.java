// Stand-in for the pre-AndroidX support library's AccessibilityEventCompat (support-v4 22, which
// nispok snackbar calls, is not served): asRecord wraps the event itself, which is a record.
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityEvent;

public class AccessibilityEventCompat {

    public static AccessibilityRecordCompat asRecord(AccessibilityEvent event) {
        return new AccessibilityRecordCompat(event);
    }
}
