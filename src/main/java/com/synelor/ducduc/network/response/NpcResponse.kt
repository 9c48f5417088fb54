package com.synelor.ducduc.network.response

/**
 * NPC 信息与帖子上的 Npc 同形（profile 为其用户资料）。
 */
typealias NpcResponse = com.synelor.ducduc.network.model.Npc
