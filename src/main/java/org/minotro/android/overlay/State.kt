package org.minotro.android.overlay

/**
 * The virtual pad: digital[0] holds Digital1Flags bits, digital[1] Digital2Flags bits, and each
 * stick axis runs 0..255 with 128 at rest.
 */
class State {
    val digital = IntArray(2)
    var leftStickX = 128
    var leftStickY = 128
    var rightStickX = 128
    var rightStickY = 128
}
