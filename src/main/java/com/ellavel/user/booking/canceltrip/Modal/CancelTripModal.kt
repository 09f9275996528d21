/*
 * Holds a single selection flag, which starts false until set.
 */
package com.ellavel.user.booking.canceltrip.Modal

class CancelTripModal {
    var isSelected = false
}
