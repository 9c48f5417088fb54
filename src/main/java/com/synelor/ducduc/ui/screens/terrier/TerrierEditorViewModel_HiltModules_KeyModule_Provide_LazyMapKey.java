/*
 * Holds the fully qualified class name string keying the view model's key-set entry.
 */
package com.synelor.ducduc.ui.screens.terrier;

public final class TerrierEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TerrierEditorViewModel keepFieldType;

  public static String lazyClassKeyName = "com.synelor.ducduc.ui.screens.terrier.TerrierEditorViewModel";
}
