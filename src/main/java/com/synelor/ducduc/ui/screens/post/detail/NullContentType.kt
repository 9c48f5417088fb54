/*
 * A single shared function object that returns null for any argument.
 */
package com.synelor.ducduc.ui.screens.post.detail

object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
