/*
 * Exposes KeyModule's key-set marker boolean as a Dagger Factory. One stateless instance is shared
 * through a holder class.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle;

import dagger.internal.Factory;

public final class TopicAndCircleListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TopicAndCircleListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TopicAndCircleListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created the first time create touches this holder, and class initialization
   * ensures it is built once.
   */
  private static final class InstanceHolder {
    static final TopicAndCircleListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TopicAndCircleListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
