package com.synelor.ducduc.ui.screens.community.cache;

public final class CommunityCaccheViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a typed reference to the keyed class.
  static CommunityCaccheViewModel keepFieldType;

  /**
   * The map key must be exactly this fully qualified class name.
   */
  public static String lazyClassKeyName = "com.synelor.ducduc.ui.screens.community.cache.CommunityCaccheViewModel";
}
