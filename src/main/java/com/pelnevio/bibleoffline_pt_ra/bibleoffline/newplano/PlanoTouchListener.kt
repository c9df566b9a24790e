/*
 * Turns touch input on the verses of a NewPlanoTexto list into actions on that screen. Clicks and
 * long clicks both call audioService with the verse position. Raw touch events are fed into a
 * GestureDetector whose inner listener classifies flings. A horizontal fling to the right calls
 * adapter, a fling to the left calls fabVideo, and vertical flings only log.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import app.verse.adapter.VerseAdapter

@Suppress("SpellCheckingInspection")
class PlanoTouchListener internal constructor(private val texto: NewPlanoTexto) : VerseAdapter.OnVerseClickListener {

    /**
     * One detector serves all verses, and it sees only the events passed in through onItemTouch.
     */
    private val gestureDetector = GestureDetector(texto, SwipeGestureListener())

    override fun onItemClick(position: Int, v: View) {
        Log.d("Pergunta", "Vou clicar -1")
        Log.d("Pergunta", "onItemClick pos = $position")
        Log.d("Pergunta", "Vou clicar 0")
        texto.audioService(position)
        Log.d("Pergunta", "Vou clicar 1")
    }

    override fun onItemLongClick(position: Int, v: View) {
        Log.d("Pergunta", "onItemLongClick pos = $position")
        texto.audioService(position)
    }

    override fun onItemTouch(position: Int, v: View, motionEvent: MotionEvent) {
        gestureDetector.onTouchEvent(motionEvent)
    }

    fun onSwipeRight() {
        texto.adapter()
        Log.d("Pergunta", "right 2")
    }

    fun onSwipeLeft() {
        texto.fabVideo()
        Log.d("Pergunta", "left 2" )
    }

    fun onSwipeTop() {
        Log.d("Pergunta", "top 2")
    }

    fun onSwipeBottom() {
        Log.d("Pergunta", "bottom 2")
    }

    //DETECTA OS GESTOS
    inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * These thresholds are in pixels and in pixels per second; a fling must exceed both on its
         * main axis to count.
         */
        private val minDistance = 50
        private val minVelocity = 100

        override fun onDown(event: MotionEvent): Boolean {
            Log.d("Pergunta", "onDown ")
            return true
        }

        /**
         * The axis with the larger absolute travel wins, and ties go to the vertical axis.
         * Example: xDist -120, yDist 30 and velocityX -400 make a horizontal fling that beats both
         * 50 and 100 and is negative, so onSwipeLeft runs. Any exception while measuring leaves
         * the fling unhandled.
         */
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            Log.d("Pergunta", "onFling")
            try {
                val yDist = e2.y - e1.y
                val xDist = e2.x - e1.x
                Log.v("Pergunta", "SWIPE " + Math.abs(xDist) + " Velo: "+ Math.abs(velocityX))
                if (Math.abs(xDist) > Math.abs(yDist)) {
                    if (Math.abs(xDist) > minDistance && Math.abs(velocityX) > minVelocity) {
                        if (xDist > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                    }
                } else {
                    if (Math.abs(yDist) > minDistance && Math.abs(velocityY) > minVelocity) {
                        if (yDist > 0) {
                            onSwipeBottom()
                        } else {
                            onSwipeTop()
                        }
                    }
                }
                return true
            } catch (e: Exception) {
                return false
            }

        }

    }

}
