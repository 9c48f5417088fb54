/*
 * Holds the fully qualified class name string used as this view model's lazy map key.
 */
package com.synelor.ducduc.ui.screens.topics;

public final class TopicDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TopicDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel";
}
