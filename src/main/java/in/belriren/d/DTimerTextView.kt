/*
 * A TextView that counts down in minutes and seconds using one CountDownTimer kept in
 * countDownTimer. startTimer replaces any running timer, rewrites the text every second, and at
 * the end shows defaultText, runs onTimerFinish and clears the field.
 */
package `in`.belriren.d

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView
import java.text.DecimalFormat

class DTimerTextView : TextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var countDownTimer: CountDownTimer? = null

    fun startTimer(time: Long, onTimerFinish: () -> Unit, defaultText: String = "Done") {
        DLog.trace()
        text = "00:00"
        // Cancel first so an earlier timer stops writing text and never fires its finish callback.
        cancelTimer()
        countDownTimer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds divided by 60 give the minutes and the remainder gives the
                // seconds, each padded to two digits.
                text = "${DecimalFormat("00").format(((millisUntilFinished / SECOND_MILLIS) / 60))}:${DecimalFormat("00").format((millisUntilFinished / SECOND_MILLIS) % 60)}"
            }

            override fun onFinish() {
                text = defaultText
                onTimerFinish()
                countDownTimer = null
            }
        }.start()
    }


    fun cancelTimer() {
        countDownTimer?.cancel()
    }
}
