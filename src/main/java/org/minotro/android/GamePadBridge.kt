/*
 * Holds the core's native pad setters, and its init loads minotro_android before the first call.
 */
package org.minotro.android

/** The core's pad input: button indices and axes as PadInput sends them. */
object GamePadBridge {
    init {
        System.loadLibrary("minotro_android")
    }

    external fun setButton(button: Int, pressed: Boolean)

    external fun setAxis(axis: Int, value: Int)
}
