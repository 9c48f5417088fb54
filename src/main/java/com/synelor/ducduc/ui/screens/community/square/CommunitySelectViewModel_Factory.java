/*
 * Builds CommunitySelectViewModel instances for Dagger from five providers: posts, users, search,
 * a toaster and share utilities. The providers are saved when the factory is built and read only
 * inside get(), and each get() call creates a new view model. The create overloads take either
 * javax.inject or Dagger providers, and newInstance is the one place the constructor is called.
 */
package com.synelor.ducduc.ui.screens.community.square;

import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CommunitySelectViewModel_Factory implements Factory<CommunitySelectViewModel> {
  /**
   * The providers themselves are held, not their results, so every get() asks them afresh; whether
   * instances are shared depends on each provider's scope.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  /**
   * Stores the providers without calling them, so no dependency is resolved until get() runs.
   */
  public CommunitySelectViewModel_Factory(Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.toasterProvider = toasterProvider;
    this.shareUtilsProvider = shareUtilsProvider;
  }

  @Override
  public CommunitySelectViewModel get() {
    // Reads the providers in constructor order (posts, users, search, toaster, share) and passes
    // the results to newInstance; an exception from any provider stops construction.
    return newInstance(postsRepositoryProvider.get(), usersRepositoryProvider.get(), searchRepositoryProvider.get(), toasterProvider.get(), shareUtilsProvider.get());
  }

  public static CommunitySelectViewModel_Factory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<SearchRepository> searchRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    // Converts each javax.inject.Provider through Providers.asDaggerProvider before delegating to
    // the constructor, so both provider APIs give the same factory.
    return new CommunitySelectViewModel_Factory(Providers.asDaggerProvider(postsRepositoryProvider), Providers.asDaggerProvider(usersRepositoryProvider), Providers.asDaggerProvider(searchRepositoryProvider), Providers.asDaggerProvider(toasterProvider), Providers.asDaggerProvider(shareUtilsProvider));
  }

  public static CommunitySelectViewModel_Factory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    return new CommunitySelectViewModel_Factory(postsRepositoryProvider, usersRepositoryProvider, searchRepositoryProvider, toasterProvider, shareUtilsProvider);
  }

  public static CommunitySelectViewModel newInstance(PostsRepository postsRepository,
      UsersRepository usersRepository, SearchRepository searchRepository, Toaster toaster,
      ShareUtils shareUtils) {
    // Creates the view model from values already in hand; the parameter order must match the
    // CommunitySelectViewModel constructor.
    return new CommunitySelectViewModel(postsRepository, usersRepository, searchRepository, toaster, shareUtils);
  }
}
