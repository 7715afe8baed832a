/*
 * A compound view that shows an image when idle and a mm:ss countdown while a timer runs, with a
 * click acting as a toggle. The countDownTimer field is the shared state: null means idle, so a
 * click offers a list of durations, and non-null means running, so a click asks to cancel. Picking
 * a duration calls startTimer, which swaps the image for the text and updates it on each tick.
 * When the timer finishes it shows "Done", calls onTimerFinish and clears the field; a cancel or
 * detaching the view clears it as well.
 */
package `in`.belriren.d.views

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import `in`.belriren.d.DLog
import `in`.belriren.d.MINUTE_MILLIS
import `in`.belriren.d.R
import `in`.belriren.d.SECOND_MILLIS
import `in`.belriren.d.component.DNavActivity
import java.lang.ref.WeakReference
import java.text.DecimalFormat

/**
 * Snippet for implementing timer in apps.
 */
class DCountDownView(
    context: Context?,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs) {
    /**
     * Runs only when a countdown reaches its end, not when it is cancelled from the dialog or on
     * detach.
     */
    var onTimerFinish: (() -> Unit)? = null

    /**
     * Set by startTimer and cleared on finish, cancel and detach; the click listener branches on
     * whether it is null.
     */
    var countDownTimer: CountDownTimer? = null

    init {
        DLog.trace()
        View.inflate(getContext(), R.layout.app_snippet_countdown, this)
        // Both dialogs cast the view's context to DNavActivity, so the view must be hosted in such
        // an activity or the cast throws.
        setOnClickListener { view ->
            if (countDownTimer == null) {
                DDialog.showRadioItemList(
                    WeakReference(getContext() as DNavActivity),
                    listOf("5 Min", "15 Min", "30 min", "1 hrs", "1hrs 30 min"),
                    resources.getString(R.string.dialog_timer_select_time),
                    { which ->
                        val minutes = when(which) {
                            // The index is the position in the list above, e.g. "1hrs 30 min" is
                            // index 4, which gives 90 minutes.
                            0 -> 5L
                            1 -> 15L
                            2 -> 30L
                            3 -> 60L
                            4 -> 90L
                            else -> null
                        }
                        // Minutes are converted to milliseconds for startTimer; an index outside
                        // 0..4 gives null, so no timer starts.
                        minutes?.let { startTimer(it * MINUTE_MILLIS) }
                    })
            } else {
                // Confirming restores the idle state, showing the image, hiding the text and
                // clearing the field, so the next click offers durations again.
                DDialog.showDialogOkCancel(
                    WeakReference(getContext() as DNavActivity),
                    resources.getString(R.string.dialog_should_cancel_timer),
                    null,
                    cbOk = {
                        countDownTimer?.cancel()
                        findViewById<ImageView>(R.id.app_snippet_countdown_img).visibility = VISIBLE
                        findViewById<TextView>(R.id.app_snippet_countdown_text).visibility = GONE
                        countDownTimer = null
                        DDialog.showToast(
                            WeakReference(getContext() as Activity),
                            R.string.toast_timer_canceled
                        )
                    }
                )
            }
        }
    }

    /**
     * The time argument is the total duration in milliseconds; the image is hidden before the
     * first tick so only the text shows.
     */
    fun startTimer(time: Long) {
        DLog.trace()
        // set text visibile
        findViewById<ImageView>(R.id.app_snippet_countdown_img).visibility = GONE
        findViewById<TextView>(R.id.app_snippet_countdown_text).visibility = VISIBLE

        // The ticks come once every SECOND_MILLIS, so the text updates once per second.
        countDownTimer = object : CountDownTimer(time, SECOND_MILLIS.toLong()) {

            // Callback function, fired on regular interval
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops partial seconds, e.g. 125 seconds left gives 125/60 = 2
                // and 125%60 = 5, shown as "02:05"; 90 minutes starts at "90:00".
                val seconds = millisUntilFinished / SECOND_MILLIS
                findViewById<TextView>(R.id.app_snippet_countdown_text).text =
                    DecimalFormat("00").format((seconds / 60)) + ":" +
                        DecimalFormat("00").format(seconds % 60)
            }

            // Callback function, fired when the time is up
            override fun onFinish() {
                findViewById<TextView>(R.id.app_snippet_countdown_text).text = "Done"
                if (onTimerFinish != null) onTimerFinish!!()
                // Clearing it makes the next click offer durations again, while the text stays at
                // "Done" and the image stays hidden.
                countDownTimer = null
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        // A countdown left running would keep this view alive and call onTimerFinish for a gone
        // screen.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDetachedFromWindow()
    }
}
