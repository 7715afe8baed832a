/*
 * Time spans in milliseconds, each built from the previous unit, plus a support mail and intent
 * keys.
 */
package `in`.belriren.d

const val SECOND_MILLIS = 1000
const val MINUTE_MILLIS = 60 * SECOND_MILLIS
const val HOUR_MILLIS = 60 * MINUTE_MILLIS
/**
 * 24 hours is 86,400,000 ms, which still fits in an Int.
 */
const val DAY_MILLIS = 24 * HOUR_MILLIS


const val DEV_MAIL ="support@devmail.example"

const val INTENT_TYPE = "type"
const val INTENT_PUSH_NOTIFICATION = "PUSH_NOTIFICATION"
const val INTENT_ALERM = "ALERM"
