/*
 * Declares TAG, a top-level log tag constant.
 */
package com.synelor.ducduc.ui.screens.magicpublish

const val TAG = "MagicPublishViewModel"
