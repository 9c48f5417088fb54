package com.synelor.ducduc.ui.screens.recommend.topicandcircle;

/**
 * A class to help with @LazyClassKey in @HiltViewModel
 */
public final class TopicAndCircleListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Never assigned here. It ties the key string below to this view model type.
   */
  static TopicAndCircleListViewModel keepFieldType;

  /**
   * The name given to LazyClassKey, used to invoke the class at runtime.
   */
  public static String lazyClassKeyName =
      "com.synelor.ducduc.ui.screens.recommend.topicandcircle.TopicAndCircleListViewModel";
}
