/*
 * Adds a post element's type and content URL to the material library, and shows a success toast
 * only when the repository returns true.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.R
import com.synelor.ducduc.network.request.ImageElementRequest
import com.synelor.ducduc.network.response.PostElement

suspend fun SharedViewModel.resourceCollectSuspend(element: PostElement) {
    val r = postsRepository.resourceCollect(ImageElementRequest(element.type, element.contentUrl))
    if (r) {
        toast(R.string.add_material_library_success)
    }
}
