/*
 * Pairs a preference key with its title, on top of IdEntry's default fields.
 */
package `in`.belriren.d

data class PrefData(val key: String, val title: String): IdEntry()
