/*
 * Defines a lambda that does nothing and returns Unit.
 */
package com.synelor.ducduc.ui

val WithLoginCheckAction = { /* nothing */ }
