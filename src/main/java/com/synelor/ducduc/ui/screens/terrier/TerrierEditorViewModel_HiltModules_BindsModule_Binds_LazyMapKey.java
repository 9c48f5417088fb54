/*
 * Holds the fully qualified class name string used as this view model's lazy map key.
 */
package com.synelor.ducduc.ui.screens.terrier;

public final class TerrierEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TerrierEditorViewModel keepFieldType;

  public static String lazyClassKeyName = "com.synelor.ducduc.ui.screens.terrier.TerrierEditorViewModel";
}
