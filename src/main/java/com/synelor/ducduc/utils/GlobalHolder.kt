package com.synelor.ducduc.utils

import android.app.Application
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.SharedViewModel

/**
 * 全局持有者：让不在 Compose 里的代码（仓库、深链、分享回调、全局点击处理）拿到应用、
 * 根导航控制器和 Activity 级的 SharedViewModel。
 *
 * The application is bound in DucDucApplication.onCreate; the nav controller and the view model are
 * bound by the root composable (MainScreen) each time the activity builds its content, so after a
 * configuration change they point at the new ones.
 */
object GlobalHolder {

    /** 请求里带的接口版本号（与 getRecommendTabs、getDialogControlInfo 传的版本一致） */
    const val interfaceVersion: Int = 3

    private var application: Application? = null

    private var navController: NavHostController? = null
    private var sharedViewModel: SharedViewModel? = null

    fun bindApplication(app: Application) {
        application = app
    }

    fun bindNavController(controller: NavHostController) {
        navController = controller
    }

    fun bindSharedViewModel(viewModel: SharedViewModel) {
        sharedViewModel = viewModel
    }

    fun sharedNavController(): NavHostController =
        navController ?: throw IllegalStateException("GlobalHolder: NavController is not bound yet")

    fun sharedViewModel(): SharedViewModel =
        sharedViewModel ?: throw IllegalStateException("GlobalHolder: SharedViewModel is not bound yet")
}
