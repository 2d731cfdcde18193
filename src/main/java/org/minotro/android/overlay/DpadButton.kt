/*
 * Four direction buttons, each with its own bit so that several can share one mask.
 */
package org.minotro.android.overlay

enum class DpadButton(val bit: Int) {
    Top(0b0001),
    Left(0b0010),
    Right(0b0100),
    Bottom(0b1000)
}
