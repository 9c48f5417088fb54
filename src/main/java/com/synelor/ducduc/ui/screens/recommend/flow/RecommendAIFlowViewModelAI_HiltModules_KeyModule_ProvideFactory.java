/*
 * Supplies KeyModule's key-set marker boolean as a Dagger Factory. It shares one stateless
 * instance through a holder class.
 */
package com.synelor.ducduc.ui.screens.recommend.flow;

import dagger.internal.Factory;

public final class RecommendAIFlowViewModelAI_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RecommendAIFlowViewModelAI_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RecommendAIFlowViewModelAI_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers building INSTANCE until create first touches it, and JVM class
   * initialization ensures it is built once.
   */
  private static final class InstanceHolder {
    static final RecommendAIFlowViewModelAI_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecommendAIFlowViewModelAI_HiltModules_KeyModule_ProvideFactory();
  }
}
