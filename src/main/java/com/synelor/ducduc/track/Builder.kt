package com.synelor.ducduc.track

import org.json.JSONObject

/**
 * 埋点参数构造器：按顺序 to(key, value) 写入，build() 得到交给 sendEvent 的参数。
 * value 为 null 时该键不写入（与 JSONObject.put 一致）。
 */
class Builder {
    private val params = JSONObject()

    fun to(key: String, value: Any?): Builder {
        params.put(key, value)
        return this
    }

    fun build(): JSONObject = params
}
