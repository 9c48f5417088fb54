/*
 * Registers TerrierEditorViewModel with Hilt through two Dagger modules: one binds the instance
 * into the view model map, and the other marks its class key as present.
 */
package com.synelor.ducduc.ui.screens.terrier;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TerrierEditorViewModel_HiltModules {
  private TerrierEditorViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binding within ViewModelComponent places the view model, typed as ViewModel, into Hilt's
     * class-keyed view model map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TerrierEditorViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TerrierEditorViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only records that the key exists; this activity-retained key set tells Hilt
     * that the class may be requested.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TerrierEditorViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
