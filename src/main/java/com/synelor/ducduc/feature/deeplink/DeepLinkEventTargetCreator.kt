/*
 * Builds a NavigateTarget from an incoming Intent's objectId, contextId and objectType string
 * extras, returning null when objectType is missing. For a VIEW intent that carries a data URI, a
 * uid query parameter replaces objectId in the target.
 */
package com.synelor.ducduc.feature.deeplink

import android.content.Intent
import android.net.Uri
import android.util.Log

import com.synelor.ducduc.ui.screens.main.NavigateTarget
import com.synelor.ducduc.utils.IntentDumper

object DeepLinkEventTargetCreator {

    private const val TAG = "DeepLinkEventTargetCreator"

    /**
     * The intent is dumped before any check, so even intents that yield null are logged.
     */
    fun createNavigateTarget(intent: Intent): NavigateTarget? {
        IntentDumper.dump(intent)

        val objectId = intent.getStringExtra("objectId")
        val contextId = intent.getStringExtra("contextId")
        val objectType = intent.getStringExtra("objectType")
        Log.d(
            TAG,
            "onCreate   objectId：  $objectId   objectType：  $objectType   contextId：  $contextId   "
        )
        if (objectType == null) {
            return null
        }else{
            val target = NavigateTarget(objectType,objectId, contextId = contextId)

            val data: Uri? = intent.data
            if (intent.action == android.content.Intent.ACTION_VIEW && data != null) {
                val uid = data.getQueryParameter("uid")
                if (uid != null) {
                    // Example: objectType user, objectId 7 and data with ?uid=9 yield a target
                    // with id 9, while the contextId is kept.
                    return NavigateTarget( objectType,uid, contextId = contextId)
                }else{
                    return target
                }
            }
            return target
        }
    }
}
