/*
 * Runs after privacy consent: makes sure StateRepository is initialized, returns early if an OAID
 * is already saved, and otherwise reads and saves one when the device supports OAID. Any exception
 * is printed and swallowed.
 */
package com.synelor.ducduc.utils

import android.app.Application
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.synelor.ducduc.repository.StateRepository

fun initOaidAfterPrivacyConsent(app: Application) {
    try {
        StateRepository.initInstance(app)
        val instance = StateRepository.getInstance()
        if (instance != null && instance.hasOaidSaved()) {
            return
        }
        if (DeviceID.supportedOAID(app)) {
            val oaid = DeviceIdentifier.getOAID(app)
            instance?.saveOaid(oaid)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


fun isValidOaid(): Boolean {
    // A missing repository, a null OAID and a blank one all count as invalid.
    return !StateRepository.getInstance()?.oaid.isNullOrBlank()
}
