package org.minotro.android.overlay

/**
 * Single-bit masks tested against state.digital[1].
 */
enum class Digital2Flags(val bit: Int) {
    CELL_PAD_CTRL_L2(0x01),
    CELL_PAD_CTRL_R2(0x02),
    CELL_PAD_CTRL_L1(0x04),
    CELL_PAD_CTRL_R1(0x08),
    CELL_PAD_CTRL_TRIANGLE(0x10),
    CELL_PAD_CTRL_CIRCLE(0x20),
    CELL_PAD_CTRL_CROSS(0x40),
    CELL_PAD_CTRL_SQUARE(0x80),
}
