/*
 * Checks whether the text after the last '@' is still an incomplete prefix of the mention built
 * from R.string.magic_bun. If the complete "@" plus that string appears anywhere, the result is
 * false. After "@ " the prefix is matched against the bare string; otherwise it is matched with
 * the '@' attached.
 */
package com.synelor.ducduc.utils

import android.content.Context
import com.synelor.ducduc.R

/**
 *   @description : 字符校验工具类
 */
object XmaxStringUtils {

    /**
     * 检查文本中最后一个@之后的内容是否为魔法兔@标记的不完整前缀
     * @return true=最后一个@之后是魔法兔@标记的不完整前缀，false=文本含有完整的魔法兔@标记或不是其前缀
     */
    fun isValidMagicRabbitPrefix(inputText: String, context: Context): Boolean {
        // 检查是否包含完整的@魔法兔
        if (inputText.contains("@${context.getString(R.string.magic_bun)}")) return false
        // 找到最后一个@的位置
        val lastAtIndex = inputText.lastIndexOf("@")
        // 没找到@字符，检查失败
        if (lastAtIndex == -1) return false
        // 提取最后一个@及其后面的内容
        val textAfterAt = inputText.substring(lastAtIndex)
        // 如果文本以@空格开头，特殊处理
        if (textAfterAt.startsWith("@ ")) {
            // 提取@空格后面的内容
            val contentAfterSpace = textAfterAt.substring(2)
            // 检查是否为魔法兔的有效前缀
            return isValidPrefix(contentAfterSpace, context.getString(R.string.magic_bun))
        } else {
            // 检查是否为魔法兔的有效前缀
            return isValidPrefix(textAfterAt, "@${context.getString(R.string.magic_bun)}")
        }
    }

    /**
     * 检查input是否为空白或target的前缀（排除完整target情况）
     */
    private fun isValidPrefix(input: String, target: String): Boolean {
        // Blank input counts as a prefix, so "@ " followed by nothing returns true. The exact
        // target is excluded. Example: with target "@T", "@" and "@" plus a leading part of T
        // return true, while "@x" returns false.
        return input.isBlank() ||
                (input.isNotEmpty() && input != target && target.startsWith(input))
    }

}
