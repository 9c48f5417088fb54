/*
 * Registers HotMaterialViewModel with Hilt's view-model lookup through two Dagger modules keyed by
 * the same class. BindsModule, installed in ViewModelComponent, adds the view model to the map of
 * ViewModel bindings. KeyModule, installed in ActivityRetainedComponent, adds the class to the key
 * set with the value true, marking it as a known Hilt view model.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HotMaterialViewModel_HiltModules {
  private HotMaterialViewModel_HiltModules() {}

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(HotMaterialViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(HotMaterialViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(HotMaterialViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
