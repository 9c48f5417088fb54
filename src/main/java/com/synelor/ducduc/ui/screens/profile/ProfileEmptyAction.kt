package com.synelor.ducduc.ui.screens.profile

// ✅ 什么都不做的 Action

/**
 * Profile页面的空操作 Action
 * 当不需要执行任何操作时使用
 */
class ProfileEmptyAction
(

) {
    // Returns immediately without suspending, so launching it does nothing.
    suspend operator fun invoke() {
        // 什么都不做
    }
}
