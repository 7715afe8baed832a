/*
 * Returns a random integer from 0 to 10000 inclusive, as a string.
 */
package `in`.belriren.d

object DRandom {
    fun getRandomInt(): String {
        return (0..10_000).random().toString()
    }
}
