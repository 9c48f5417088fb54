package com.synelor.ducduc.ui.screens.community.square

/**
 * Indexes are zero-based, so the default is the first tab.
 */
const val DEFAULT_CIRCLE_SQUARE_TAB_INDEX = 0
