/*
 * String form of the lazy class key for KeyModule.provide, naming HotMaterialViewModel by its
 * fully qualified class name.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial;

public final class HotMaterialViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HotMaterialViewModel keepFieldType;

  public static String lazyClassKeyName = "com.synelor.ducduc.ui.dialog.imageselect.hotmaterial.HotMaterialViewModel";
}
