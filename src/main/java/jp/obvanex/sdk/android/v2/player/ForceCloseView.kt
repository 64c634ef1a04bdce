/*
 * An image button that reports a confirmed single tap to an optional callback through
 * didReceiveForceClose. The callback must be assigned after construction, and while it is null,
 * taps do nothing.
 */
package jp.obvanex.sdk.android.v2.player

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageButton

class ForceCloseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr) {
     companion object {
                fun create(context: Context): ForceCloseView {
                    return ForceCloseView(context)
                }
            }



    var callback: ForceCloseViewCallback? = null

    init {
        val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // This fires only after the detector rules out a double tap, so a quick double tap
            // does not trigger a force close.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                callback?.didReceiveForceClose()
                return true
            }
        })
        // Every touch is consumed; only a confirmed single tap triggers the callback
        setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
            true
        }
    }
}
