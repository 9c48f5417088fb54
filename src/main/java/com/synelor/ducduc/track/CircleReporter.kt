package com.synelor.ducduc.track

/**
 * Has no members; ReportManager.circleReporter holds its single lazily created instance.
 */
class CircleReporter {

}
