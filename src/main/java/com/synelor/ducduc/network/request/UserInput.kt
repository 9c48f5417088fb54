package com.synelor.ducduc.network.request

/**
 * 请求里的用户输入与活动邀请返回的 user_input 是同一个对象。
 */
typealias UserInput = com.synelor.ducduc.network.response.UserInput
