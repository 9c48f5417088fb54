/*
 * Supplies AIMagicViewModel objects for Dagger from four providers fixed at construction: the
 * posts repository, a Toaster, a Navigator and a TemplatesStore. get() resolves each provider on
 * every call and passes the values to newInstance, which invokes the view model constructor, so
 * each get() builds a new view model.
 */
package com.synelor.ducduc.ui.screens.magicpublish;

import com.synelor.ducduc.network.Navigator;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.TemplatesStore;
import com.synelor.ducduc.ui.Toaster;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AIMagicViewModel_Factory implements Factory<AIMagicViewModel> {
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<TemplatesStore> templatesStoreProvider;

  public AIMagicViewModel_Factory(Provider<PostsRepository> postsRepositoryProvider,
      Provider<Toaster> toasterProvider, Provider<Navigator> navigatorProvider,
      Provider<TemplatesStore> templatesStoreProvider) {
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.toasterProvider = toasterProvider;
    this.navigatorProvider = navigatorProvider;
    this.templatesStoreProvider = templatesStoreProvider;
  }

  @Override
  public AIMagicViewModel get() {
    // Providers are resolved here, not when the factory is created, so any work a provider does
    // runs at each get() call. The values follow newInstance's parameter order.
    return newInstance(postsRepositoryProvider.get(), toasterProvider.get(), navigatorProvider.get(), templatesStoreProvider.get());
  }

  public static AIMagicViewModel_Factory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<Navigator> navigatorProvider,
      javax.inject.Provider<TemplatesStore> templatesStoreProvider) {
    // javax.inject providers are adapted with Providers.asDaggerProvider before they reach the
    // constructor, which accepts only dagger.internal providers.
    return new AIMagicViewModel_Factory(Providers.asDaggerProvider(postsRepositoryProvider), Providers.asDaggerProvider(toasterProvider), Providers.asDaggerProvider(navigatorProvider), Providers.asDaggerProvider(templatesStoreProvider));
  }

  public static AIMagicViewModel_Factory create(Provider<PostsRepository> postsRepositoryProvider,
      Provider<Toaster> toasterProvider, Provider<Navigator> navigatorProvider,
      Provider<TemplatesStore> templatesStoreProvider) {
    return new AIMagicViewModel_Factory(postsRepositoryProvider, toasterProvider, navigatorProvider, templatesStoreProvider);
  }

  /**
   * Static, so the view model can be built without providers when the four dependencies are
   * already at hand.
   */
  public static AIMagicViewModel newInstance(PostsRepository postsRepository, Toaster toaster,
      Navigator navigator, TemplatesStore templatesStore) {
    return new AIMagicViewModel(postsRepository, toaster, navigator, templatesStore);
  }
}
