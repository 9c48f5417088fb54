/*
 * Makes CommunitySelectViewModel reachable through Hilt's view model lookup. KeyModule puts the
 * class key into a key set in the activity-retained component. BindsModule maps that key to the
 * view model in the ViewModelComponent.
 */
package com.synelor.ducduc.ui.screens.community.square;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CommunitySelectViewModel_HiltModules {
  private CommunitySelectViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CommunitySelectViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Puts the class key into the key set, which lets the activity-retained scope see that this
      // view model is Hilt-managed.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CommunitySelectViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CommunitySelectViewModel vm);
  }
}
