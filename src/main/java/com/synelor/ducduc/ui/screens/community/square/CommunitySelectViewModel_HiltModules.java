package com.synelor.ducduc.ui.screens.community.square;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the modules that register CommunitySelectViewModel in class-keyed maps. The private
 * constructor prevents instantiation.
 */
public final class CommunitySelectViewModel_HiltModules {
  private CommunitySelectViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true; only the class key carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CommunitySelectViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map under its own class, so a lookup by class returns
     * it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CommunitySelectViewModel.class)
    public abstract ViewModel binds(CommunitySelectViewModel vm);
  }
}
