/*
 * Counts expected and transferred bytes and passes progress to the request's callback when it is a
 * BibleUtils.ProgressCallback. The callback is posted on the handler if there is one and called
 * directly otherwise. addTotal grows the total, and addBytes reports after each step of growth or
 * on reaching the total. lastReported keeps the same count from being reported twice.
 */
package app.progress

import android.os.Handler

import com.facebook.internal.instrument.crashshield.CrashShieldHandler

/**
 * Throttled progress callback: reports once progress has grown by the threshold step or reached the total.
 */
class ProgressReporter(
	private val handler: Handler?,
	private val request: BibleUtils
) {
	private var bytesDone = 0L
	private var totalBytes = 0L
	private var lastReported = 0L
	private val reportStep = SdkConfig.getProgressThreshold()

	fun addTotal(bytes: Long) {
		totalBytes += bytes
	}

	fun addBytes(bytes: Long) {
		bytesDone += bytes
		// For example, with a step of 100 and a total of 250, adding 60 and 60 reports at 120.
		// Adding 60 more reaches 180 and stays silent. Adding 70 reaches 250, equals the total,
		// and reports.
		if (bytesDone >= lastReported + reportStep || bytesDone >= totalBytes) {
			report()
		}
	}

	fun report() {
		if (bytesDone <= lastReported) return
		val progress = request.callback
		val total = totalBytes
		// Before addTotal is called the total is 0, so nothing is sent and lastReported stays
		// unchanged.
		if (total <= 0 || progress !is BibleUtils.ProgressCallback) return
		// The count is copied so the posted task sends the value as it was when posted.
		val snapshotDone = bytesDone
		if (handler != null) {
			handler.post(ReportTask(progress, snapshotDone, total))
		} else {
			progress.onProgress(snapshotDone, total)
		}
		lastReported = bytesDone
	}

	private class ReportTask(
		private val request: BibleUtils.Callback,
		private val bytes: Long,
		private val total: Long
	) : Runnable {
		override fun run() {
			// CrashShieldHandler skips the task for an object it has marked as crashing, and any
			// throwable is passed to it instead of reaching the handler's thread.
			if (CrashShieldHandler.isObjectCrashing(this)) return
			try {
				if (CrashShieldHandler.isObjectCrashing(this)) return
				(request as BibleUtils.ProgressCallback).onProgress(bytes, total)
			} catch (e: Throwable) {
				CrashShieldHandler.handleThrowable(e, this)
			}
		}
	}
}
