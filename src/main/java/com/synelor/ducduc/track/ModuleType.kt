/*
 * Module kinds, each paired with a lowercase string value.
 */
package com.synelor.ducduc.track

enum class ModuleType(val value: String) {
    Feed("feed"), Related("related"), Hot("hot"), Recommend("recommend")
}
