/*
 * Checks conditions and reports failures without throwing from its own code, so execution
 * continues after a failed check. When isTelemetry is true, a failure is sent to DTelemetry as an
 * Exception that carries the message. In every case a trace is then logged through DLog.trace.
 */
package `in`.belriren.d.utilities

import `in`.belriren.d.DLog
import `in`.belriren.d.DTelemetry

//Assertions
object DAssert {
    //Verifies the condition; on failure it optionally reports telemetry and logs a trace
    fun verifyElseCrash(cond: Boolean, msg: String, isTelemetry: Boolean = true) {
        if(!cond) {
            if(isTelemetry)
                DTelemetry.exception(Exception("verifyElseCrash: $msg"), null, 2)
            DLog.trace()
        }
    }
    //Executes else_cb only when the condition holds; otherwise reports the failure
    fun verifyProceedElseCrash(cond:Boolean,  isTelemetry:Boolean=true, msg:String="", else_cb:() -> Unit) {
        // else_cb runs only when cond is true, so the caller's follow-up work is skipped after a
        // failed check.
        if(!cond) {
            if(isTelemetry)
                DTelemetry.exception(Exception("verifyProceedElseCrash happens:$msg"), null, 2)
            DLog.trace()
        }
        else {
            else_cb()
        }
    }

    fun fetalExceptionDetected(e: Exception) {
        // This logs a fixed banner at error level and sends nothing to telemetry.
        DLog.e("############################################################## fetalExceptionDetected : You must fix this exception before proceed ##############################################################")
    }

    fun crashIfControlIsHere(msg:String="crashIfControlIsHere", isTelemetry:Boolean = true, extra:HashMap<String,Any?>?=null) {
        DLog.e("############################################################## crashIfControlIsHere $msg ##############################################################")
        // extra is put into the message through its string form (null shows as "null") and is also
        // passed to telemetry on its own.
        val ex = Exception("crashIfControlIsHere: $msg, $extra")
        if(isTelemetry) DTelemetry.exception(ex,extra,2)
        DLog.trace()
    }
}
