/*
 * Holds the intent extra key that both player activities use for the list.
 */
package `in`.peerreview.belriren.youtube

val YOUTUBE_LIST = "YOUTUBE_LIST"
