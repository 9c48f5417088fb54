package com.synelor.ducduc.ui.screens.community.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two modules that register CircleDetailViewModel in class-keyed maps. The private
 * constructor prevents instantiation.
 */
public final class CircleDetailViewModel_HiltModules {
  private CircleDetailViewModel_HiltModules() {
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
    @LazyClassKey(CircleDetailViewModel.class)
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
    @LazyClassKey(CircleDetailViewModel.class)
    public abstract ViewModel binds(CircleDetailViewModel vm);
  }
}
