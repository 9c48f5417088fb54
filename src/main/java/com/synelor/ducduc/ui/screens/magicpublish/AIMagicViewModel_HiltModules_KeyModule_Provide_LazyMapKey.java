package com.synelor.ducduc.ui.screens.magicpublish;

public final class AIMagicViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a typed reference to the keyed class.
  static AIMagicViewModel keepFieldType;

  /**
   * The map key must be exactly this fully qualified class name.
   */
  public static String lazyClassKeyName = "com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel";
}
