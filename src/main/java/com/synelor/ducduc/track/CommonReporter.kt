package com.synelor.ducduc.track

/**
 * Has no members; ReportManager.commonReporter holds its single lazily created instance.
 */
class CommonReporter {

}
