/*
 * Suspending wrapper that returns ExamineManager.checkExamineStatusInner's result unchanged.
 */
package com.synelor.ducduc.feature.examine

internal class CheckExamineStatusCoroutine {
    suspend fun run(): Boolean {
        return ExamineManager.checkExamineStatusInner()
    }
}
