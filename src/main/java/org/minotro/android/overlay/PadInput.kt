/*
 * Turns a State's two digital button words and four stick bytes into GamePadBridge calls. Each
 * flag becomes a numbered button, L2 and R2 become trigger axes, and stick bytes become signed
 * 16-bit axes. Every send pushes the whole state, so buttons that are not held are reported as
 * false.
 */
package org.minotro.android.overlay

import org.minotro.android.GamePadBridge

object PadInput {
    private fun axis(v: Int): Int {
        // Byte 128 is the center. 0 gives about -33025, which clamps to -32768; 128 gives 0; 255
        // gives 32767.
        val centered = (v - 128) / 127f
        return (centered * Short.MAX_VALUE).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
    }

    private fun has(word: Int, flag: Int) = (word and flag) != 0

    fun send(state: State) {
        // digital[0] is tested against Digital1Flags bits and digital[1] against Digital2Flags
        // bits.
        val d0 = state.digital[0]
        val d1 = state.digital[1]

        GamePadBridge.setButton(11, has(d0, Digital1Flags.CELL_PAD_CTRL_UP.bit))
        GamePadBridge.setButton(12, has(d0, Digital1Flags.CELL_PAD_CTRL_DOWN.bit))
        GamePadBridge.setButton(13, has(d0, Digital1Flags.CELL_PAD_CTRL_LEFT.bit))
        GamePadBridge.setButton(14, has(d0, Digital1Flags.CELL_PAD_CTRL_RIGHT.bit))
        GamePadBridge.setButton(4, has(d0, Digital1Flags.CELL_PAD_CTRL_SELECT.bit))
        GamePadBridge.setButton(6, has(d0, Digital1Flags.CELL_PAD_CTRL_START.bit))
        GamePadBridge.setButton(5, has(d0, Digital1Flags.CELL_PAD_CTRL_PS.bit))
        GamePadBridge.setButton(7, has(d0, Digital1Flags.CELL_PAD_CTRL_L3.bit))
        GamePadBridge.setButton(8, has(d0, Digital1Flags.CELL_PAD_CTRL_R3.bit))

        GamePadBridge.setButton(3, has(d1, Digital2Flags.CELL_PAD_CTRL_TRIANGLE.bit))
        GamePadBridge.setButton(1, has(d1, Digital2Flags.CELL_PAD_CTRL_CIRCLE.bit))
        GamePadBridge.setButton(0, has(d1, Digital2Flags.CELL_PAD_CTRL_CROSS.bit))
        GamePadBridge.setButton(2, has(d1, Digital2Flags.CELL_PAD_CTRL_SQUARE.bit))
        GamePadBridge.setButton(9, has(d1, Digital2Flags.CELL_PAD_CTRL_L1.bit))
        GamePadBridge.setButton(10, has(d1, Digital2Flags.CELL_PAD_CTRL_R1.bit))

        // Triggers only have two states here: pressed sends the axis maximum and released sends
        // the minimum.
        GamePadBridge.setAxis(4, if (has(d1, Digital2Flags.CELL_PAD_CTRL_L2.bit)) 32767 else -32768)
        GamePadBridge.setAxis(5, if (has(d1, Digital2Flags.CELL_PAD_CTRL_R2.bit)) 32767 else -32768)

        GamePadBridge.setAxis(0, axis(state.leftStickX))
        GamePadBridge.setAxis(1, axis(state.leftStickY))
        GamePadBridge.setAxis(2, axis(state.rightStickX))
        GamePadBridge.setAxis(3, axis(state.rightStickY))
    }
}
