/*
 * Builds AI materials, post elements and comment requests through three small builders that
 * PostObjectCreator hands out. The material maker and the element maker each hold one draft, and
 * every setter replaces that whole draft instead of merging into it. As a result, only the last
 * setter called before create() counts. Their create() copies the draft and stamps UDID with a
 * fresh System.nanoTime() value. The createInto variants add the result to an existing list or
 * PostElement, and keep at most one template and one prompt in an element. The comment maker
 * collects optional fields one by one and builds the request in a single step.
 */
package com.synelor.ducduc.ui.utils.creator

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import com.synelor.ducduc.POST_ELEMENT_FROM_TYPE_IMAGE_SELECT
import com.synelor.ducduc.network.request.PostElementInfo
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.AIMaterials
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.Shape
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.network.response.TemplateFormComponent
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.screens.magicpublish.ImageReference
import com.synelor.ducduc.ui.screens.magicpublish.InputValue

/**
 * 帖子相关对象的构造器：AI 素材、帖子元素与评论请求。先用 xxxMaker() 取得构造器、
 * 链式设置内容，再 create()（或 createInto 写入已有的列表/元素）。
 */
object PostObjectCreator {

    /**
     * Each call returns a new maker, so two callers never share a draft.
     */
    fun aiMaterialMaker(): AIMaterialMaker = AIMaterialMaker()

    fun postElementMaker(): PostElementMaker = PostElementMaker()

    /** parentId 为被评论的帖子或被回复的评论 */
    fun commitCommentRequestMaker(parentId: String): CommitCommentRequestMaker = CommitCommentRequestMaker(parentId)

    /**
     * AI 素材。类型：image / video / text 为已填的输入，input / multi_input 为待填的输入槽，
     * disable 为不可编辑的占位，prompt 为提示词，template 为所用模板。
     */
    class AIMaterialMaker {
        // Starts as a default AIMaterials, so create() still returns a value when no setter was
        // called.
        private var material = AIMaterials()

        fun disableMaterial(): AIMaterialMaker = apply { material = AIMaterials(type = "disable") }

        // Only imageUrl is passed here; every other field keeps its AIMaterials default.
        fun imageMaterial(imageUrl: String): AIMaterialMaker = apply {
            material = AIMaterials(type = "image", imageUrl = imageUrl)
        }

        // This overload takes a Uri, so a local file goes into localUri instead of imageUrl.
        fun imageMaterial(localUri: Uri): AIMaterialMaker = apply {
            material = AIMaterials(type = "image", localUri = localUri)
        }

        fun videoMaterial(localUri: Uri): AIMaterialMaker = apply {
            material = AIMaterials(type = "video", localUri = localUri)
        }

        /** imageUrl 为视频封面，contentUrl 为视频地址 */
        fun videoMaterial(imageUrl: String, contentUrl: String): AIMaterialMaker = apply {
            // The cover goes into imageUrl and the stream into videoUrl. AiMaterialPreviewHelper
            // reads the same split back when it builds a preview.
            material = AIMaterials(type = "video", imageUrl = imageUrl, videoUrl = contentUrl)
        }

        fun textMaterial(text: String): AIMaterialMaker = apply { material = AIMaterials(type = "text", text = text) }

        /** 自由模板的待填输入槽（参考图），inputDesc 为提示文字 */
        fun inputMaterial(inputDesc: String): AIMaterialMaker = apply {
            // inputType and the one-entry inputTypeArray agree on "image", so
            // createInputMaterial(slot) later keeps this as a single-type "input".
            material = AIMaterials(
                type = "input",
                inputDesc = inputDesc,
                inputType = "image",
                inputTypeArray = listOf("image"),
            )
        }

        fun promptMaterial(prompt: String): AIMaterialMaker = apply { material = AIMaterials(type = "prompt", text = prompt) }

        fun templateMaterial(template: Template): AIMaterialMaker = apply {
            // The template name goes into text and the thumbnail into imageUrl. A blank
            // thumbnailVideo becomes null, so a preview of this material treats the template as an
            // image.
            material = AIMaterials(
                type = "template",
                templateId = template.uid,
                text = template.name,
                imageUrl = template.thumbnailImage,
                videoUrl = template.thumbnailVideo.takeIf { it.isNotBlank() },
            )
        }

        /** 参考图（媒体管理器里的一张图）作为图片素材 */
        fun materialWithImageReference(reference: ImageReference): AIMaterialMaker = apply {
            // Starts from an empty AIMaterials, so only the fields that imageFrom sets carry
            // values.
            material = imageFrom(reference, AIMaterials())
        }

        /** 用参考图填入某个输入槽：保留槽位的 slotKey、inputName、templateKey 等信息 */
        fun materialWithImageReference(reference: ImageReference, slot: AIMaterials): AIMaterialMaker = apply {
            // imageFrom works by copy() on the slot, so slot identity fields survive while old
            // content fields are cleared.
            material = imageFrom(reference, slot)
        }

        /** 模板表单里已填的值：字符串为远程地址或文字，Uri 为本地文件 */
        fun materialWithInputValue(inputValue: InputValue): AIMaterialMaker = apply {
            // The form value has no fixed type: a Uri always goes to localUri whatever inputType
            // says, and any other value is turned into a string and routed by type.
            val type = inputValue.inputType
            val value = inputValue.inputValue
            material = when (value) {
                is Uri -> AIMaterials(type = type, localUri = value)
                else -> {
                    // A null value stays null instead of becoming the text "null", so the material
                    // is created with an empty content field.
                    val text = value?.toString()
                    // Example: inputType "text" with value 42 gives text "42"; inputType "video"
                    // with a string puts it in videoUrl.
                    when (type) {
                        "image" -> AIMaterials(type = type, imageUrl = text)
                        "video" -> AIMaterials(type = type, videoUrl = text)
                        else -> AIMaterials(type = type, text = text)
                    }
                }
            }
        }

        /**
         * UGC 模板中正在输入的槽位：换成同一槽位（slotKey、inputName 不变）的待填输入，
         * 接受的类型取槽位原来的输入类型。
         */
        fun createInputMaterial(slot: AIMaterials): AIMaterials {
            // Accepted types come from inputTypeArray when it is non-empty, otherwise from
            // inputType, and failing that from the slot's own type if it is image, video or text.
            // A filled slot of type "video" with no input info gives ["video"], while type
            // "prompt" gives an empty list and so a plain "input" with inputType null.
            val accepted = slot.inputTypeArray?.takeIf { it.isNotEmpty() }
                ?: listOfNotNull(slot.inputType ?: slot.type.takeIf { it == "image" || it == "video" || it == "text" })
            // copy() keeps identity fields and the existing UDID, because no create() restamp
            // happens here. All four content fields are cleared and showSlot is set to true.
            return slot.copy(
                type = if (accepted.size > 1) "multi_input" else "input",
                text = null,
                imageUrl = null,
                videoUrl = null,
                localUri = null,
                inputType = accepted.firstOrNull(),
                inputTypeArray = accepted,
                showSlot = true,
            )
        }

        /**
         * 模板表单组件对应的待填输入：只接受一种输入为 input，多种为 multi_input；
         * 非输入组件（如说明文字）返回 null。
         */
        fun createInputMaterial(component: TemplateFormComponent): AIMaterials? {
            // Only components whose type is exactly "input" produce a slot.
            if (component.type != "input") return null
            // Alternatives are deduplicated. Two image alternatives give ["image"] and "input",
            // while image plus video gives "multi_input" with inputType "image". A missing input
            // gives an empty list.
            val accepted = component.input?.alternatives?.map { it.type }?.distinct().orEmpty()
            // component.name serves as both inputName and templateKey. The result is returned
            // directly, so it gets no UDID stamp.
            return AIMaterials(
                type = if (accepted.size > 1) "multi_input" else "input",
                inputName = component.name,
                templateKey = component.name,
                inputDesc = component.text,
                inputType = accepted.firstOrNull(),
                inputTypeArray = accepted,
            )
        }

        // Copies the draft with a fresh nanoTime UDID, so repeated create() calls return separate
        // materials that are told apart by that stamp.
        fun create(): AIMaterials = material.copy(UDID = System.nanoTime())

        /** 加到素材列表末尾 */
        fun createInto(materials: MutableList<AIMaterials>) {
            materials.add(create())
        }

        /** 写入帖子元素：同类型的模板/提示词素材被替换（放在最前），其他素材追加 */
        fun createInto(postElement: PostElement) {
            val created = create()
            // Works on a mutable copy and assigns it back, so a list taken earlier from
            // postElement.materials is not changed in place.
            val materials = postElement.materials?.toMutableList() ?: mutableListOf()
            // Worked example: [template A, image, prompt P] plus template B becomes [B, image, P].
            // Adding prompt Q afterwards gives [Q, B, image].
            if (created.type == "template" || created.type == "prompt") {
                materials.removeAll { it.type == created.type }
                materials.add(0, created)
            } else {
                materials.add(created)
            }
            postElement.materials = materials
        }

        /** 只含这一个素材的新 AI 元素 */
        fun createIntoNewPostElement(): PostElement = PostElement(isAI = true, materials = mutableListOf(create()))

        // The reference's type becomes the material type. A UriPath keeps only the Uri. A
        // StringPath puts path in imageUrl, and fills videoUrl from contentUrl only for video.
        // Fields the reference does not supply are nulled, so a reused slot never mixes old and
        // new media.
        private fun imageFrom(reference: ImageReference, base: AIMaterials): AIMaterials = when (reference) {
            is ImageReference.UriPath -> base.copy(type = reference.type, localUri = reference.uri, imageUrl = null, videoUrl = null, text = null)
            is ImageReference.StringPath -> base.copy(
                type = reference.type, imageUrl = reference.path, localUri = null,
                videoUrl = if (reference.type == "video") reference.contentUrl else null, text = null
            )
        }
    }

    class PostElementMaker {
        /**
         * An empty PostElement until a setter replaces it.
         */
        private var element = PostElement()

        /** 创作页正在编辑的新 AI 元素 */
        fun newElement(): PostElementMaker = apply { element = PostElement(isAI = true, materials = mutableListOf()) }

        /** 没有可二创元素时的占位元素：只有一个 disable 素材 */
        fun disableElement(): PostElementMaker = apply {
            element = PostElement(
                isAI = true,
                type = "disable",
                materials = mutableListOf(AIMaterialMaker().disableMaterial().create()),
            )
        }

        /** 已提交、生成中的 AI 任务，由 CreationTaskChecker 按 taskId 轮询结果 */
        fun aiElementWithTaskId(taskId: String): PostElementMaker = apply {
            // Holds only the task id and the RUNNING state; no materials list is set.
            element = PostElement(isAI = true, taskId = taskId, generatedState = "RUNNING")
        }

        /**
         * 选图面板选中的图片/视频：自带元素的（我的创作、AI 图）沿用原元素，
         * 本地文件记录 Uri 与图片尺寸，远程素材记录地址。都标记为来自选图。
         */
        fun elementWithSelectImageModel(context: Context, model: SelectImageModel): PostElementMaker = apply {
            // Sources are tried in order: an attached postElement, then a local Uri, then a remote
            // path.
            val source = model.postElement
            element = if (source != null) {
                // copy() keeps the source's uid, URLs and AI data; only the two select markers
                // change.
                source.copy(isSelectImage = true, fromType = POST_ELEMENT_FROM_TYPE_IMAGE_SELECT)
            } else if (model.localUri != null) {
                // Reads the image header through the ContentResolver on the calling thread.
                val shape = imageShape(context, model.localUri!!, model.type)
                PostElement(
                    type = model.type ?: "image",
                    uid = model.id,
                    imageShape = shape,
                    contentShape = shape,
                    localUri = model.localUri,
                    isLocalElement = true,
                    isSelectImage = true,
                    isPushSuccess = false,
                    fromType = POST_ELEMENT_FROM_TYPE_IMAGE_SELECT,
                )
            } else {
                // A missing path becomes an empty string for both URLs. Unlike the local branch,
                // isAI comes from the model.
                PostElement(
                    type = model.type ?: "image",
                    uid = model.id,
                    imageUrl = model.path.orEmpty(),
                    contentUrl = model.path.orEmpty(),
                    isAI = model.isAi,
                    isSelectImage = true,
                    fromType = POST_ELEMENT_FROM_TYPE_IMAGE_SELECT,
                )
            }
        }

        fun create(): PostElement = element.copy(UDID = System.nanoTime())

        /** 读取本地图片的宽高（只解码边界）；视频与读取失败时尺寸未知 */
        private fun imageShape(context: Context, uri: Uri, type: String?): Shape {
            // Videos are not decoded; a default Shape() stands for an unknown size.
            if (type == "video") return Shape()
            return try {
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // A failed bounds decode sets outWidth and outHeight to -1, which the coerce below
                // turns into 0. A null stream leaves the options at their initial values.
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                Shape(options.outWidth.coerceAtLeast(0), options.outHeight.coerceAtLeast(0))
            } catch (e: Exception) {
                Log.e("PostObjectCreator", "read image size failed: $uri", e)
                Shape()
            }
        }
    }

    /** 发表评论 / 回复的请求 */
    class CommitCommentRequestMaker(private val parentId: String) {
        /**
         * All four fields stay null until set, and create() passes nulls through unchanged.
         */
        private var text: String? = null
        private var entryPostId: String? = null
        private var entryCommentId: String? = null
        private var elements: List<PostElementInfo>? = null

        fun text(text: String): CommitCommentRequestMaker = apply { this.text = text }

        /** 评论所在的帖子 */
        fun entryPostId(postId: String?): CommitCommentRequestMaker = apply { entryPostId = postId }

        /** 回复时，回复链最上层的评论 */
        fun entryCommentId(commentId: String?): CommitCommentRequestMaker = apply { entryCommentId = commentId }

        /** 评论附带的图片：AI 元素只传 assetId，其余传类型与内容地址；空列表不传 */
        fun listElement(postElements: List<PostElement>): CommitCommentRequestMaker = apply {
            // An AI element with a non-empty assetId sends only that id. An AI element without one
            // falls back to type and contentUrl like any other. An empty input leaves elements
            // null, and a later call replaces any earlier list.
            elements = postElements.map { element ->
                if (element.isAI && !element.assetId.isNullOrEmpty()) {
                    PostElementInfo(assetId = element.assetId)
                } else {
                    PostElementInfo(type = element.type, content = element.contentUrl)
                }
            }.takeIf { it.isNotEmpty() }
        }

        /**
         * Nothing is validated here, so any field that was never set goes out as null.
         */
        fun create(): PushPostOrCommentRequest = PushPostOrCommentRequest(
            text = text,
            parentId = parentId,
            entryPostId = entryPostId,
            entryCommentId = entryCommentId,
            elements = elements,
        )
    }
}
