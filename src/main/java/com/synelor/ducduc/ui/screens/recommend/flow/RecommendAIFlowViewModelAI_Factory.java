/*
 * Builds RecommendAIFlowViewModelAI instances for dependency injection by holding one provider per
 * constructor dependency and pulling a value from each on every get call. Both create overloads
 * end in the same constructor, and newInstance is the only place the view model constructor is
 * called, so arguments always follow one order: posts repository, toaster, navigator, templates
 * store.
 */
package com.synelor.ducduc.ui.screens.recommend.flow;

import com.synelor.ducduc.network.Navigator;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.TemplatesStore;
import com.synelor.ducduc.ui.Toaster;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class RecommendAIFlowViewModelAI_Factory implements Factory<RecommendAIFlowViewModelAI> {
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<TemplatesStore> templatesStoreProvider;

  public RecommendAIFlowViewModelAI_Factory(Provider<PostsRepository> postsRepositoryProvider,
      Provider<Toaster> toasterProvider, Provider<Navigator> navigatorProvider,
      Provider<TemplatesStore> templatesStoreProvider) {
    // The providers are only stored here and are not called, so no dependency is resolved until
    // get runs.
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.toasterProvider = toasterProvider;
    this.navigatorProvider = navigatorProvider;
    this.templatesStoreProvider = templatesStoreProvider;
  }

  @Override
  public RecommendAIFlowViewModelAI get() {
    // Each call asks all four providers again, so whether dependencies are shared or fresh depends
    // on how those providers are scoped. Arguments are fetched left to right, and if one provider
    // throws, the later ones are not called.
    return newInstance(postsRepositoryProvider.get(), toasterProvider.get(), navigatorProvider.get(), templatesStoreProvider.get());
  }

  public static RecommendAIFlowViewModelAI_Factory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<Navigator> navigatorProvider,
      javax.inject.Provider<TemplatesStore> templatesStoreProvider) {
    // Adapts each javax.inject.Provider through Providers.asDaggerProvider so that the fields hold
    // only the dagger.internal.Provider type.
    return new RecommendAIFlowViewModelAI_Factory(Providers.asDaggerProvider(postsRepositoryProvider), Providers.asDaggerProvider(toasterProvider), Providers.asDaggerProvider(navigatorProvider), Providers.asDaggerProvider(templatesStoreProvider));
  }

  public static RecommendAIFlowViewModelAI_Factory create(
      Provider<PostsRepository> postsRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<Navigator> navigatorProvider, Provider<TemplatesStore> templatesStoreProvider) {
    // Takes Dagger providers as they are, with no wrapping.
    return new RecommendAIFlowViewModelAI_Factory(postsRepositoryProvider, toasterProvider, navigatorProvider, templatesStoreProvider);
  }

  /**
   * Builds the view model directly from values the caller already holds, with no provider
   * involved.
   */
  public static RecommendAIFlowViewModelAI newInstance(PostsRepository postsRepository,
      Toaster toaster, Navigator navigator, TemplatesStore templatesStore) {
    return new RecommendAIFlowViewModelAI(postsRepository, toaster, navigator, templatesStore);
  }
}
