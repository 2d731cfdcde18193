/*
 * Bit flags for the first digital button word; send tests each constant's bit against that word,
 * and None carries no bit.
 */
package org.minotro.android.overlay

enum class Digital1Flags(val bit: Int) {
    None(0),
    CELL_PAD_CTRL_SELECT(0x0001),
    CELL_PAD_CTRL_L3(0x0002),
    CELL_PAD_CTRL_R3(0x0004),
    CELL_PAD_CTRL_START(0x0008),
    CELL_PAD_CTRL_UP(0x0010),
    CELL_PAD_CTRL_RIGHT(0x0020),
    CELL_PAD_CTRL_DOWN(0x0040),
    CELL_PAD_CTRL_LEFT(0x0080),
    CELL_PAD_CTRL_PS(0x0100)
}
