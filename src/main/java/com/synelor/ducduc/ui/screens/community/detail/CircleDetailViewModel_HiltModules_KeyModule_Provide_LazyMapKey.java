/*
 * Holds CircleDetailViewModel's fully qualified name, the string form of the lazy class key used
 * by the key-set entry.
 */
package com.synelor.ducduc.ui.screens.community.detail;

public final class CircleDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.synelor.ducduc.ui.screens.community.detail.CircleDetailViewModel";

  static CircleDetailViewModel keepFieldType;
}
