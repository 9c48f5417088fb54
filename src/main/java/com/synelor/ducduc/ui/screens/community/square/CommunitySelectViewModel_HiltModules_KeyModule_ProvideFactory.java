/*
 * Supplies the key module's boolean entry for CommunitySelectViewModel to Dagger. create() hands
 * out one shared stateless instance, and get() boxes whatever KeyModule.provide returns.
 */
package com.synelor.ducduc.ui.screens.community.square;

import dagger.internal.Factory;

public final class CommunitySelectViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CommunitySelectViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same object; it is created when InstanceHolder is first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CommunitySelectViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CommunitySelectViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CommunitySelectViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
