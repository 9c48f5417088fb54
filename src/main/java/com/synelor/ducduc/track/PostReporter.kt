/*
 * An empty class; ReportManager exposes one shared instance as postReporter.
 */
package com.synelor.ducduc.track

class PostReporter {

}
