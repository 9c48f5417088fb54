/*
 * Supplies the Boolean from KeyModule.provide through a stateless factory. create() returns one
 * shared instance, held in a nested holder class that is initialized on first access. get()
 * delegates to the module method, which returns true.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HotMaterialViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HotMaterialViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HotMaterialViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final HotMaterialViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HotMaterialViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
