package com.synelor.ducduc.ui.screens.main

import com.synelor.ducduc.ui.NpcViewModel

/**
 * Thin wrapper; the refresh itself is done by NpcViewModel.refreshNpcs.
 */
internal suspend fun refreshNpcsOnEvent(npcViewModel: NpcViewModel) {
    // 通知 NpcViewModel 刷新 NPC 列表
    npcViewModel.refreshNpcs()
}
