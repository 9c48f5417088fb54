package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.synelor.ducduc.network.model.TaskModel

/**
 * 任务分组（UsersApi/TaskApi.getTaskProgress）：type 为 daily、new_player 或 branch。
 */
data class TaskGroup(
    @Json(name = "type") val type: String,
    @Json(name = "type_name") val typeName: String? = null,
    @Json(name = "tasks") val tasks: List<TaskModel>? = null
)
