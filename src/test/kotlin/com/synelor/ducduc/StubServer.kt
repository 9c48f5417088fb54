package com.synelor.ducduc

import com.synelor.ducduc.config.EnvironmentConfig
import stubs.backend.Backend

/** Starts the stubs/ backend on a loopback port, fresh, and points the app's server setting at it. */
object StubServer {
    fun start() {
        Backend.start()
        Backend.reset()
        EnvironmentConfig.apiBaseUrl = Backend.baseUrl
        EnvironmentConfig.assetsUrlPrefix = Backend.baseUrl + "assets/"
    }
}
