package `in`.belriren.d.views

import `in`.belriren.d.DTelemetry

/**
 * Check how many times a function is called.
 *
 * Pass skip=2 to let the function run once every two calls.
 * @param skip function is triggered once every 'skip' time
 */
class DCounter(val skip: Int = 1) {
    /**
     * Starts at -1 so the first call makes count 0 and passes.
     */
    private var count = -1
    fun shouldPass(): Boolean {
        try {
            count++
            return (count % skip) == 0
        } catch (e: Exception) {
            // A skip of 0 makes the remainder throw; that is reported and the call returns false.
            DTelemetry.exception(e)
        }
        return false
    }
}
