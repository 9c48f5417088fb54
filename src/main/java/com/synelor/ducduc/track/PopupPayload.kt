/*
 * Holds a popup's kind plus optional stage and user identifiers.
 */
package com.synelor.ducduc.track

data class PopupPayload(val kind: String, val stageId: String?, val userId: String?, val userName: String?)
