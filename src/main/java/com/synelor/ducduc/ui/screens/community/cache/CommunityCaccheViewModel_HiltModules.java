package com.synelor.ducduc.ui.screens.community.cache;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CommunityCaccheViewModel_HiltModules {
  private CommunityCaccheViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model into the ViewModel map under its class key, which is held by name until
     * looked up.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CommunityCaccheViewModel.class)
    public abstract ViewModel binds(CommunityCaccheViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks the class as present in the key map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CommunityCaccheViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
