/*
 * Holds the pressed directions as a bit mask: setBtn ORs bits in, and clear resets the mask to no
 * buttons.
 */
package org.minotro.android.overlay

class DpadState(var mask: Int = 0) {
    fun isActive(btn: DpadButton) = (mask and btn.bit) == btn.bit

    fun setBtn(btn: DpadButton) {
        mask = mask or btn.bit
    }

    fun clear() {
        mask = 0
    }
}
