/*
 * Registers CircleDetailViewModel with Hilt's view model lookup through two Dagger modules. One
 * module puts the class key into a key set in the activity-retained component. The other maps the
 * same key to the view model binding in the ViewModelComponent.
 */
package com.synelor.ducduc.ui.screens.community.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CircleDetailViewModel_HiltModules {
  private CircleDetailViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CircleDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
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
    @LazyClassKey(CircleDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CircleDetailViewModel vm);
  }
}
