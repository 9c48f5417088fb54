/*
 * Wraps KeyModule.provide() in a stateless Factory<Boolean>. create() returns a single shared
 * instance, so callers never allocate their own.
 */
package com.synelor.ducduc.ui.screens.magicpublish;

import dagger.internal.Factory;

public final class AIMagicViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AIMagicViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AIMagicViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization builds INSTANCE once, on the first create() call.
   */
  private static final class InstanceHolder {
    static final AIMagicViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AIMagicViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
