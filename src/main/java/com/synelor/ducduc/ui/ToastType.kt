/*
 * Three toast styles, normal, error and warning, with no attached values.
 */
package com.synelor.ducduc.ui

enum class ToastType {
    NORMAL, ERROR, WARNING
}
