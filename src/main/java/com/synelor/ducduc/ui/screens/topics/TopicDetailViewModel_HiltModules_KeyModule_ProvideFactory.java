/*
 * Supplies the Boolean key-set marker for TopicDetailViewModel by delegating to KeyModule.provide,
 * using a single shared factory instance.
 */
package com.synelor.ducduc.ui.screens.topics;

import dagger.internal.Factory;

public final class TopicDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TopicDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TopicDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder creates the one instance lazily on the first create call, and JVM class
   * initialization makes that happen only once.
   */
  private static final class InstanceHolder {
    static final TopicDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TopicDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
