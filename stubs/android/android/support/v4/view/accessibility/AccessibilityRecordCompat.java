// Stand-in for the pre-AndroidX support library's AccessibilityRecordCompat (support-v4 22, which
// nispok snackbar calls, is not served): hands setSource on to the framework record.
package android.support.v4.view.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {

    private final AccessibilityRecord record;

    AccessibilityRecordCompat(AccessibilityRecord record) {
        this.record = record;
    }

    public void setSource(View source) {
        record.setSource(source);
    }
}
