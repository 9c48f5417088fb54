/*
 * Holds the fully qualified class name string keying the view model's key-set entry.
 */
package com.synelor.ducduc.ui.screens.topics;

public final class TopicEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TopicEditorViewModel keepFieldType;

  public static String lazyClassKeyName = "com.synelor.ducduc.ui.screens.topics.TopicEditorViewModel";
}
