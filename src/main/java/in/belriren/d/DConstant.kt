/*
 * Declares an empty singleton object with no members or state.
 */
package `in`.belriren.d

object DConstant
