/*
 * Fetches NPC data from NpcApi on the IO dispatcher and keeps the list and the magic rabbit entry
 * in Compose state. loadNpcList replaces the whole list and picks the rabbit out of it. queryNpc
 * fetches one NPC and updates mrNpc only when the rabbit is queried. Failures are logged and never
 * thrown to callers.
 */
package com.synelor.ducduc.ui

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.network.NpcApi
import com.synelor.ducduc.network.response.NpcResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 魔法兔子 NPC 的名字，AI 魔法的单价等配置随它下发 */
const val MAGIC_RABBIT = "magic_rabbit"

@HiltViewModel
class NpcViewModel @Inject constructor(
    private val npcApi: NpcApi
) : ViewModel() {

    var npcList by mutableStateOf<List<NpcResponse>>(emptyList())
        private set

    /** 魔法兔子，未加载到时为 null */
    var mrNpc by mutableStateOf<NpcResponse?>(null)
        private set

    suspend fun loadNpcList() {
        withContext(Dispatchers.IO) {
            try {
                val response = npcApi.getNpcList()
                val list = response.data
                // On a non-200 code or null data, npcList and mrNpc keep their previous values.
                if (response.code == 200 && list != null) {
                    npcList = list
                    // A list without the rabbit leaves mrNpc unchanged rather than setting it to
                    // null.
                    list.firstOrNull { it.name == MAGIC_RABBIT }?.let { mrNpc = it }
                }
            } catch (e: Exception) {
                Log.e("NpcViewModel", "加载NPC列表失败: ${e.message}")
            }
        }
    }

    /**
     * refreshNpcs does nothing beyond loadNpcList.
     */
    suspend fun refreshNpcs() {
        loadNpcList()
    }

    suspend fun queryNpc(name: String): NpcResponse? {
        return withContext(Dispatchers.IO) {
            try {
                val response = npcApi.queryNpc(name)
                // A non-200 response yields null even when data is present.
                val npc = if (response.code == 200) response.data else null
                if (npc != null && name == MAGIC_RABBIT) {
                    mrNpc = npc
                }
                npc
            } catch (e: Exception) {
                Log.e("NpcViewModel", "查询NPC失败: ${e.message}")
                // Callers get null both for a failed request and for a missing NPC, so they cannot
                // tell the two apart.
                null
            }
        }
    }
}
