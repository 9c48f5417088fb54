/*
 * Tells a denial that can be asked again from a final one.
 */
package unnamed

/**
 * 权限被拒绝的类型：首次拒绝（之后还能再请求），或用户选了“不再询问”（只能去系统设置里打开）。
 */
enum class PermissionDenialType {
    FIRST_TIME_DENIAL,
    DONT_ASK_AGAIN
}

/** 相册权限的拒绝类型，与相机共用同一组取值 */
typealias GalleryPermissionDenialType = PermissionDenialType
