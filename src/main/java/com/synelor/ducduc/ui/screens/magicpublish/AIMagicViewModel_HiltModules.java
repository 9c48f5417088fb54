/*
 * Registers AIMagicViewModel with Hilt. BindsModule binds it into the ViewModelComponent's view
 * model map under a lazily resolved class key. KeyModule adds the same class key to the key set in
 * the ActivityRetainedComponent. The private constructors stop anyone from instantiating these
 * module holders.
 */
package com.synelor.ducduc.ui.screens.magicpublish;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AIMagicViewModel_HiltModules {
  private AIMagicViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AIMagicViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AIMagicViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AIMagicViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant true marks membership; the AIMagicViewModel class key carries the
      // information.
      return true;
    }
  }
}
