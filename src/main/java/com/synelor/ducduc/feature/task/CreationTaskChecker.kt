/*
 * Polls, once a second, the status of AI-generated post elements whose generation is still
 * running, and reports each change back through onElementUpdate with the element's index. The
 * working flag and element list are wrapped in rememberUpdatedState, so one long-lived loop always
 * reads the latest values. A separate effect rebuilds the running list whenever elements change,
 * and the loop queries tasks only while that list is non-empty. A SUCCESS or FAILED task is
 * recorded with TaskInfoManager and dropped from the running list, and disposal cancels the
 * polling job.
 */
package com.synelor.ducduc.feature.task

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.screens.task.TaskViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun CreationTaskChecker(
    name: String,
    working: Boolean = true,
    elements: List<PostElement>?,
    onElementUpdate: (idx: Int, element: PostElement) -> Unit = { _, _ -> },
) {
    Log.e("CreationTaskChecker", "$name  enter   elements: ${elements?.size}")
    // A null or empty list returns before any state or effect is set up, so nothing is polled for
    // it.
    elements ?: return
    if (elements.isEmpty()) return

    val taskViewModel = hiltViewModel<TaskViewModel>()

    val scope = rememberCoroutineScope()

    // Holds only elements that are AI, RUNNING and have a taskId; the loop uses it just as an
    // on/off gate and scans the full element list itself.
    val runningTaskList = remember { mutableStateListOf<PostElement>() }

    // These let the loop, launched once, see new arguments without being restarted.
    val currentWork = rememberUpdatedState(working)
    val currentElements = rememberUpdatedState(elements)
    val currentRunning = rememberUpdatedState(runningTaskList)

    // 元素变化时重新收集正在运行的 AI 任务
    LaunchedEffect(elements) {
        // Clearing before refilling drops elements that have left RUNNING since the last element
        // list.
        runningTaskList.clear()
        elements.filter {
            it.isAI && it.generatedState == "RUNNING" && it.taskId != null
        }.forEach {
            runningTaskList.add(it)
        }
    }

    var pollingJob: Job? = null

    DisposableEffect(LocalLifecycleOwner.current) {
        onDispose {
            pollingJob?.cancel()
        }
    }

    // Keyed on Unit, so it runs once while this stays in composition; the loop is launched in
    // scope so its Job can be kept in pollingJob for cancellation.
    LaunchedEffect(Unit) {
        pollingJob =
            scope.launch {
                // 每秒轮询一次运行中任务的状态
                while (isActive) {
                    val work = currentWork.value
                    val es = currentElements.value
                    Log.e("CreationTaskChecker", "$name  currentWork: $work")
                    Log.e("CreationTaskChecker", "$name  currentElements Size: ${es.size}")
                    Log.e("CreationTaskChecker", "$name  currentRunning Size: ${currentRunning.value.size}")

                    // With working false, the loop keeps ticking but makes no task lookups until
                    // it turns true.
                    if (work && es.isNotEmpty() && currentRunning.value.isNotEmpty()) {
                        // The index is taken from this snapshot of es, so it matches the list the
                        // caller last passed in.
                        for (index in 0 until es.size) {
                            val element = es[index]
                            Log.e("CreationTaskChecker", "$name  element count: ${elements.size}")
                            Log.e("CreationTaskChecker", "$name  running: $element")
                            if (element.isAI && element.generatedState == "RUNNING" && element.taskId != null) {
                                // A null result leaves the element untouched, and it is checked
                                // again on the next tick.
                                val task = taskViewModel.findTask(element.taskId!!)
                                Log.w("CreationTaskChecker", "$name task: $task")
                                if (task != null) {
                                    if (task.status == "SUCCESS") {
                                        val newResult =
                                            // result_asset is the generated asset's path.
                                            task.resultAsset?.let { result ->
                                                element.copy(
                                                    type = task.generateType,
                                                    imageUrl = result,
                                                    contentUrl = result,
                                                    generatedState = "SUCCESS",
                                                    generateType = task.generateType,
                                                    process = task.progress,
                                                )
                                            }
                                        // A SUCCESS task with no resultAsset sends no update, yet
                                        // the check below still marks it finished and drops it
                                        // from the running list.
                                        if (newResult != null) {
                                            onElementUpdate(index, newResult)
                                        }
                                    } else if (task.status == "FAILED") {
                                        // 如果失败，则保存 task 上传的 materials 在 element

                                        val newResult =
                                            element.copy(
                                                type = task.generateType,
                                                materials = task.materials.toMutableList(),
                                                generatedState = "FAILED",
                                                generateType = task.generateType,
                                                generateFailReason = "",
                                            )
                                        // The task response carries no failure reason, so
                                        // generateFailReason is an empty string.
                                        onElementUpdate(index, newResult)
                                    } else if (task.generateType != element.generateType) {
                                        // For any other status, only generateType is synced, and
                                        // only when it differs, so unchanged tasks cause no
                                        // update.
                                        val newResult =
                                            element.copy(
                                                generateType = task.generateType,
                                            )
                                        onElementUpdate(index, newResult)
                                    }

                                    // 错误或者成功，都 remote Task
                                    if (task.status == "SUCCESS" || task.status == "FAILED") {
                                        // **移除 Task 保存数据**
                                        TaskInfoManager.addFinishedTask(task)
                                        // Matches by taskId, so every running entry sharing that
                                        // task is removed together.
                                        runningTaskList.removeIf { it.taskId == element.taskId }
                                    }
                                }
                            }
                        }
                    }
                    // delay suspends cancellably, so cancelling the job ends the loop here.
                    delay(1000)
                }
            }
    }
}
