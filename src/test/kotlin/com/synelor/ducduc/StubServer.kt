package com.synelor.ducduc

import androidx.test.core.app.ApplicationProvider
import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.domain.LoginState
import com.synelor.ducduc.repository.StateRepository
import stubs.backend.Backend

/** Starts the stubs/ backend on a loopback port, fresh, and points the app's server setting at it. */
object StubServer {
    fun start() {
        Backend.start()
        Backend.reset()
        EnvironmentConfig.apiBaseUrl = Backend.baseUrl
        EnvironmentConfig.assetsUrlPrefix = Backend.baseUrl + "assets/"
    }

    /** Keeps the login state the app saves after a phone login, for the seeded user [userId], who saw that login's start-up dialogs. */
    fun loginAs(userId: String, isNew: Boolean = false) {
        StateRepository.initInstance(ApplicationProvider.getApplicationContext())
            .saveLoginSate(LoginState(Backend.issueToken(userId), null, null, null, isNew))
        Backend.state { it.users.getValue(userId).shownDialogs += listOf("system", "profile_edit", "new_player_guide", "daily_checkin@" + java.time.LocalDate.now()) }
    }
}
