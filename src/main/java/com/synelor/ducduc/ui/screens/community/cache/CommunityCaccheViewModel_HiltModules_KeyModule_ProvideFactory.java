/*
 * Exposes KeyModule.provide() as a Dagger Factory<Boolean>. create() always returns the one shared
 * instance held in InstanceHolder, and get() boxes the constant result of provide().
 */
package com.synelor.ducduc.ui.screens.community.cache;

import dagger.internal.Factory;

public final class CommunityCaccheViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CommunityCaccheViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CommunityCaccheViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating INSTANCE until create() first touches it.
   */
  private static final class InstanceHolder {
    static final CommunityCaccheViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CommunityCaccheViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
