/*
 * Declares an empty singleton object that has no members yet.
 */
package com.synelor.ducduc

object UiTags
