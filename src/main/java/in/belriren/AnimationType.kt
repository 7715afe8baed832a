/*
 * Declares an empty singleton object that has no members and holds no state.
 */
package `in`.belriren

object AnimationType
