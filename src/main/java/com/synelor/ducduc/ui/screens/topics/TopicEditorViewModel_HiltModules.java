/*
 * Registers TopicEditorViewModel with Hilt through two Dagger modules: one binds the instance into
 * the view model map, and the other marks its class key as present.
 */
package com.synelor.ducduc.ui.screens.topics;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TopicEditorViewModel_HiltModules {
  private TopicEditorViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Installed in ViewModelComponent, this binding adds the view model, typed as ViewModel, to
     * Hilt's class-keyed view model map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TopicEditorViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TopicEditorViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns true only as a marker that the key exists in the activity-retained key set, which
     * lets Hilt accept requests for this class.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TopicEditorViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
