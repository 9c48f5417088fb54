/*
 * Keeps four reporters in a singleton, each created only on first access and then reused.
 */
package com.synelor.ducduc.track

object ReportManager {
    val feedReporter by lazy { FeedReporter() }
    val commonReporter by lazy { CommonReporter() }
    val postReporter by lazy { PostReporter() }
    val circleReporter by lazy { CircleReporter() }
}
