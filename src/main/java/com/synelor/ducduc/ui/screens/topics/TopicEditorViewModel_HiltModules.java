package com.synelor.ducduc.ui.screens.topics;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Private constructor; this class only holds the two modules keyed by TopicEditorViewModel.class.
 */
public final class TopicEditorViewModel_HiltModules {
  private TopicEditorViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The lazy class key names the class by string, so building the map does not load the class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TopicEditorViewModel.class)
    public abstract ViewModel binds(TopicEditorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value true only marks the key as present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TopicEditorViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
