package `in`.belriren.d

/**
 * Negative so it cannot clash with real non-negative item ids.
 */
private const val FAKE_ID_FOR_ADS = -2
