/*
 * Holds one key and its value as strings, with an isInt flag alongside.
 */
package org.minotro.android.model

data class SfoEntry(val key: String, val value: String, val isInt: Boolean)
