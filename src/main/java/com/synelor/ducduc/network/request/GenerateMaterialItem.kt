package com.synelor.ducduc.network.request

import com.synelor.ducduc.network.response.AIMaterials

/**
 * 生成任务记录的素材与帖子元素上的 materials 是同一种 JSON 对象。
 */
typealias GenerateMaterialItem = AIMaterials
