/*
 * Runs one app-wide sleep timer that counts down a chosen number of minutes and reports each tick,
 * the finish, and each start or stop to registered callbacks. showBottomSheet opens a sheet whose
 * buttons call startTimer or restartTimer. It registers a callback that redraws a circular bar and
 * mm:ss text on every tick, and it unregisters that callback when the sheet closes. startInternal
 * cancels any running CountDownTimer before creating a new one, so only one countdown exists. All
 * state sits in the object's fields, which every caller shares.
 */
package `in`.peerreview.fmradio.subview

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import `in`.belriren.d.DLog
import `in`.belriren.d.DUtils
import `in`.belriren.d.MINUTE_MILLIS
import `in`.belriren.d.SECOND_MILLIS
import `in`.belriren.d.utilities.DAssert
import `in`.belriren.d.views.DBottomSheet
import `in`.belriren.d.views.DDialog
import `in`.peerreview.fmradio.R
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import me.tankery.lib.circularseekbar.CircularSeekBar

object DSleepTimer
{
    // Milliseconds left as of the last tick; stopTimer sets it to 0, and the sheet reads it for
    // the bar's progress and the text.
    var mUntilFinishedMili = 0L
    private var mViewCallback: Callback? = null
    private var countDownTimer: CountDownTimer? = null
    // Listeners for ticks, finish and start/stop; addCallback and removeCallback crash on a
    // duplicate add or on removing one that is absent.
    private var mCallbackList = HashSet<Callback>()
    // Length of the current countdown in ms; restartTimer reuses it, and it becomes the bar's max
    // when the sheet opens.
    var mStartTimeMili = 30000L
    // Runs once per natural finish, after every callback's onFinish.
    var onFinished: () -> Unit = {}

    fun showBottomSheet(context: Activity)
    {
        // The sheet is only shown for a FragmentActivity; any other activity just gets a log line.
        if (context !is FragmentActivity)
        {
            DLog.d("Not able to show time as this is not a fragmnet activity")
            return
        }
        // Remaining time formatted as mm:ss
        val remainingText: () -> String = {
            val minutes = (mUntilFinishedMili / SECOND_MILLIS) / 60

            val seconds = (mUntilFinishedMili / SECOND_MILLIS) % 60

            val minutesText = DecimalFormat("00").format(minutes)
            val secondsText = DecimalFormat("00").format(seconds)

            "$minutesText:$secondsText"
        }
        // The first lambda sets up the sheet's views, and the second runs when the sheet closes to
        // unregister the view callback.
        DBottomSheet.show(WeakReference(context), R.layout.sleeptimer,
                {
                    view, _ ->

                    mViewCallback = object : DSleepTimer.Callback
                    {
                        override fun onTick()
                        {
                            view.findViewById<CircularSeekBar>(R.id.sleeptime_progress_bar).setProgress(mUntilFinishedMili.toFloat())
                            view.findViewById<TextView>(R.id.cur_value).text = remainingText.invoke()
                        }

                        override fun onFinish(msg: String)
                        {
                            // When a countdown finishes while this sheet's callback is registered,
                            // DUtils.killProcess is called.
                            DUtils.killProcess()
                        }

                        override fun onActiveChange(isActive: Boolean)
                        {
                            DDialog.showToast(WeakReference(context), if (isActive) R.string.timer_started else R.string.timer_stopped)
                        }
                    }
                    mViewCallback?.let {
                        DSleepTimer.addCallback(it)
                    }

                    view.findViewById<Button>(R.id.btn_min_10).setOnClickListener {
                        // The max is set before starting, in the same ms unit as the progress: 10
                        // * 60 * 1000 = 600000, so the bar starts full and empties as time runs
                        // down.
                        view.findViewById<CircularSeekBar>(R.id.sleeptime_progress_bar).max = 10 * 60 * 1000f
                        DSleepTimer.startTimer(10)
                    }
                    view.findViewById<Button>(R.id.btn_min_20).setOnClickListener {
                        view.findViewById<CircularSeekBar>(R.id.sleeptime_progress_bar).max = 20 * 60 * 1000f
                        DSleepTimer.startTimer(20)
                    }

                    view.findViewById<Button>(R.id.btn_min_30).setOnClickListener {
                        view.findViewById<CircularSeekBar>(R.id.sleeptime_progress_bar).max = 30 * 60 * 1000f
                        DSleepTimer.startTimer(30)
                    }
                    view.findViewById<Button>(R.id.btn_min_60).setOnClickListener {
                        view.findViewById<CircularSeekBar>(R.id.sleeptime_progress_bar).max = 60 * 60 * 1000f
                        DSleepTimer.startTimer(60)
                    }
                    view.findViewById<Button>(R.id.btn_min_90).setOnClickListener {
                        view.findViewById<CircularSeekBar>(R.id.sleeptime_progress_bar).max = 90 * 60 * 1000f
                        DSleepTimer.startTimer(90)
                    }
                    view.findViewById<Button>(R.id.btn_min_120).setOnClickListener {
                        view.findViewById<CircularSeekBar>(R.id.sleeptime_progress_bar).max = 120 * 60 * 1000f
                        DSleepTimer.startTimer(120)
                    }
                    view.findViewById<Button>(R.id.btn_min_150).setOnClickListener {
                        view.findViewById<CircularSeekBar>(R.id.sleeptime_progress_bar).max = 150 * 60 * 1000f
                        DSleepTimer.startTimer(150)
                    }
                    view.findViewById<Button>(R.id.btn_min_180).setOnClickListener {
                        view.findViewById<CircularSeekBar>(R.id.sleeptime_progress_bar).max = 180 * 60 * 1000f
                        DSleepTimer.startTimer(180)

                    }
                    view.findViewById<Button>(R.id.reset_timer).setOnClickListener {
                        // Starts again from the last chosen length in mStartTimeMili, or 30000 ms
                        // if none was chosen.
                        DSleepTimer.restartTimer();


                    }
                    view.findViewById<Button>(R.id.stop_timer).setOnClickListener {
                        DSleepTimer.stopTimer();
                    }

                    // Syncs the bar and text with the current state on opening; after a stop, both
                    // show zero.
                    view.findViewById<CircularSeekBar>(R.id.sleeptime_progress_bar).max = mStartTimeMili.toFloat()
                    view.findViewById<CircularSeekBar>(R.id.sleeptime_progress_bar).setProgress(mUntilFinishedMili.toFloat())
                    view.findViewById<TextView>(R.id.cur_value).text = remainingText.invoke()
                },
                {
                    // Without this, ticks would keep reaching a closed sheet's views.
                    mViewCallback?.let {
                        DSleepTimer.removeCallback(it)
                    }
                }, 3)
    }

    fun startTimer(timeInMin: Long)
    {
        DLog.trace()
        mStartTimeMili = timeInMin * MINUTE_MILLIS
        startInternal()
    }

    private fun startInternal()
    {
        DLog.trace()
        // stopTimer also notifies onActiveChange(false) and zeroes the remaining time before the
        // new start sends true.
        if (countDownTimer != null)
        {
            stopTimer()
        }
        // The 1000 ms interval gives about one onTick per second, each with the exact remaining
        // time.
        countDownTimer = object : CountDownTimer(mStartTimeMili, 1000)
        {
            override fun onTick(millisUntilFinished: Long)
            {
                mUntilFinishedMili = millisUntilFinished
                mCallbackList.forEach()
                {
                    it.onTick()
                }
            }

            override fun onFinish()
            {
                mCallbackList.forEach()
                {
                    it.onFinish("Done")
                }
                onFinished.invoke()
                // Clearing the reference makes getState false after a natural finish, just as
                // after stopTimer.
                countDownTimer = null
            }
        }.start()
        // Callbacks hear about the start only after the timer is running.
        mCallbackList.forEach()
        {
            it.onActiveChange(true)
        }
    }

    fun stopTimer()
    {
        DLog.trace()
        countDownTimer?.cancel()
        // Zeroed so any sheet opened later shows no remaining time.
        mUntilFinishedMili = 0
        countDownTimer = null
        mCallbackList.forEach()
        {
            it.onActiveChange(false)
        }
    }

    fun restartTimer()
    {
        DLog.trace()
        startInternal()
    }

    fun addCallback(cb: Callback)
    {
        // The set would ignore a duplicate, but a duplicate add is treated as a fatal error here.
        DAssert.verifyElseCrash(!(mCallbackList.contains(cb)), "callback already exist")

        mCallbackList.add(cb)
    }

    fun removeCallback(cb: Callback)
    {
        DAssert.verifyElseCrash((mCallbackList.contains(cb)), "No callback found")
        mCallbackList.remove(cb)
    }

    // True while a countdown is running.
    fun getState() = (countDownTimer != null)
    // Implemented by views that follow the timer; the sheet's implementation updates its widgets
    // and shows start/stop toasts.
    interface Callback
    {
        fun onTick()
        fun onFinish(msg: String)
        fun onActiveChange(isActive: Boolean)
    }
}
