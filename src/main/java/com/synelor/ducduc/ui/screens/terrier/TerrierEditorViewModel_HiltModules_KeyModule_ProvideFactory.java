/*
 * Supplies the Boolean key-set marker for TerrierEditorViewModel by delegating to
 * KeyModule.provide, through one shared factory instance.
 */
package com.synelor.ducduc.ui.screens.terrier;

import dagger.internal.Factory;

public final class TerrierEditorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TerrierEditorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TerrierEditorViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class puts off creating the single instance until create first runs, and JVM class
   * initialization makes that creation happen once.
   */
  private static final class InstanceHolder {
    static final TerrierEditorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TerrierEditorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
