package com.synelor.ducduc.ui.screens.recommend.flow;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two map-entry modules for RecommendAIFlowViewModelAI. The private constructor prevents
 * instances.
 */
public final class RecommendAIFlowViewModelAI_HiltModules {
  private RecommendAIFlowViewModelAI_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RecommendAIFlowViewModelAI.class)
    public static boolean provide() {
      // The true value only marks that this class has an entry. The class key carries the meaning.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model into the ViewModel map under its lazily resolved class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(RecommendAIFlowViewModelAI.class)
    public abstract ViewModel binds(RecommendAIFlowViewModelAI vm);
  }
}
