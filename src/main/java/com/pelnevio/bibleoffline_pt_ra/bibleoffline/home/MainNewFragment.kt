package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import app.verse.adapter.VerseAdapter

import ids.ViewIds

import kotlin.jvm.internal.Ref
import kotlin.math.abs

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

open class MainNewFragment {
    /**
     * Every item touch goes through one shared gesture detector, so horizontal flings change
     * chapter while taps and long presses toggle the verse.
     */
    inner class VerseClickListener : VerseAdapter.OnVerseClickListener{
        override fun onItemTouch(
            position: Int,
            view: View,
            event: MotionEvent
        ) {
            detector.onTouchEvent(event)
        }
        /**
         * This is built when the listener is constructed, so getSavedContext() must already return
         * a usable context by then.
         */
        private val detector = GestureDetector(getSavedContext(), SwipeListener())
        override fun onItemLongClick(
            position: Int,
            view: View
        ) {
            Log.d("Pergunta", "onItemLongClick pos = " + position)

            toggleVerse(position)

        }

        override fun onItemClick(
            position: Int,
            view: View
        ) {
            Log.d("Pergunta", "Vou clicar -1")
            Log.d("Pergunta", "onItemClick pos = " + position)

            Log.d("Pergunta", "Vou clicar 0")


            toggleVerse(position)
            Log.d("Pergunta", "Vou clicar 1")

        }
        inner class SwipeListener : GestureDetector.SimpleOnGestureListener() {
            private val minDistance: Int = 50
            private val minVelocity = 100
            override fun onDown(e: MotionEvent): Boolean {
                Log.d("Pergunta", "onDown ")
                return true
            }

            // Determines the fling velocity and then fires the appropriate swipe event accordingly
            override fun onFling(
                startEvent: MotionEvent,
                endEvent: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                Log.d("Pergunta", "onFling")
                try {
                    val distanceY = endEvent.getY() - startEvent.getY()
                    val distanceX = endEvent.getX() - startEvent.getX()
                    Log.v("Pergunta", "SWIPE " + Math.abs(distanceX) + " Velo: " + Math.abs(velocityX))

                    // The larger axis decides the direction, so a diagonal fling counts along one
                    // axis only. For example, dx=120 and dy=-80 is horizontal, and it needs
                    // |dx|>50 and |velocityX|>100 to fire.
                    if (abs(distanceX) > abs(distanceY)) {
                        if (abs(distanceX) > minDistance && abs(velocityX) > minVelocity) {
                            //recognize right or left
                            if (distanceX > 0) {
                                onRightSwipe()
                            } else {
                                onLeftSwipe()
                            }
                        }
                    } else {
                        if (abs(distanceY) > minDistance && abs(velocityY) > minVelocity) {
                            //recognize bottom or top
                            if (distanceY > 0) {
                                onBottomSwipe()
                            } else {
                                onTopSwipe()
                            }
                        }
                    }
                } catch (e: Exception) {
                    return false
                }
                return true
            }

        }

        fun onRightSwipe() {
            nextChapterCorrected()
            Log.d("Pergunta", "right 2")
        }

        fun onLeftSwipe() {
            previousChapterCorrected()
            Log.d("Pergunta", "left 2")
        }

        /**
         * Vertical swipes are recognised but only logged.
         */
        fun onBottomSwipe() {
            Log.d("Pergunta", "bottom 2")
        }

        fun onTopSwipe() {
            Log.d("Pergunta", "top 2")
        }
    }


    class NoSnapScroller(activity: FragmentActivity) :
        LinearSmoothScroller(activity) {
        override fun B(): Int {
            return -1
        }
    }

    class BackgroundLoadTaskBody(private val fragment: MainNewFragment, private val value: Ref.IntRef) {
        val body: (fragmentBody: AnkoAsyncContext<BackgroundLoadTask>) -> Unit = {
            it.uiThread {
                try {
                    // For versions other than "ntlh" and "msgpt", verse N maps straight to index
                    // N-1 (verse 5 is index 4).
                    if (!fragment.getVersionId().contentEquals("ntlh") && !fragment.getVersionId()
                            .contentEquals("msgpt")
                    ) {
                        fragment.getViewHolder()?.p(fragment.getVerseNumber() - 1)
                        value.element = fragment.getVerseNumber() - 1
                    } else {
                        // Walk back from the target verse to the nearest one whose visibilidade is 0
                        for (i in fragment.getVerseNumber() downTo 1) {
                            // A missing list or entry counts as visibilidade 0. If no verse
                            // qualifies, value.element keeps whatever it held before.
                            if ((fragment.getVerseList()?.get(i - 1)?.visibilidade ?: 0) == 0) {
                                fragment.getViewHolder()?.p(i - 1)
                                value.element = i - 1
                                break
                            }
                        }
                    }

                    // value.element holds the index chosen above.
                    fragment.getMainView().run {
                        (findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager as LinearLayoutManager).y2(
                            value.element,
                            0
                        )
                    }
                }catch(ex:Exception){

                }
            }
        }
    }

    class ScrollTaskBody(
        private val position: Int,
        private val fragment: MainNewFragment
    ) {

        val body: (fragmentBody: AnkoAsyncContext<MainNewFragment>) -> Unit = {
            it.uiThread {
                Log.v("audioscroll", "vou me mexer ${position}")

                val recyclerView = fragment.getMainView().findViewById<RecyclerView>(ViewIds.recyclerView)
                // scrollToVerse is called inside the fragment's scope, hence the with(fragment)
                // block.
                with(fragment) { recyclerView.scrollToVerse(position) }
            }
        }
    }
    class SpacingDecoration(private val verticalSpacing: Int, context: Context) :
        LinearSmoothScroller(context) {

        override fun B(): Int {
            return verticalSpacing
        }

        override fun z(): Int {
            return verticalSpacing
        }

    }
}
