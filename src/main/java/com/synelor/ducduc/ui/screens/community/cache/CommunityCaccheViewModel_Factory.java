/*
 * Supplies CommunityCaccheViewModel objects for Dagger. Five providers are fixed when the factory
 * is built: the posts, users and search repositories, a Toaster and ShareUtils. get() asks each
 * provider for a value in that order and hands the values to newInstance, which calls the view
 * model constructor. Nothing is cached here, so every get() yields a fresh view model; whether the
 * dependencies are shared depends on the providers. The create overloads are the entry points that
 * build the factory.
 */
package com.synelor.ducduc.ui.screens.community.cache;

import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CommunityCaccheViewModel_Factory implements Factory<CommunityCaccheViewModel> {
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  public CommunityCaccheViewModel_Factory(Provider<PostsRepository> postsRepositoryProvider,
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
  public CommunityCaccheViewModel get() {
    // Providers are resolved here, at each get() call, not when the factory is built, so any work
    // a provider does runs once per view model request. The values are passed in newInstance's
    // parameter order.
    return newInstance(postsRepositoryProvider.get(), usersRepositoryProvider.get(), searchRepositoryProvider.get(), toasterProvider.get(), shareUtilsProvider.get());
  }

  /**
   * Overload for javax.inject providers: each one is wrapped with Providers.asDaggerProvider, so
   * the instance fields hold only dagger.internal providers.
   */
  public static CommunityCaccheViewModel_Factory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<SearchRepository> searchRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    return new CommunityCaccheViewModel_Factory(Providers.asDaggerProvider(postsRepositoryProvider), Providers.asDaggerProvider(usersRepositoryProvider), Providers.asDaggerProvider(searchRepositoryProvider), Providers.asDaggerProvider(toasterProvider), Providers.asDaggerProvider(shareUtilsProvider));
  }

  public static CommunityCaccheViewModel_Factory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    return new CommunityCaccheViewModel_Factory(postsRepositoryProvider, usersRepositoryProvider, searchRepositoryProvider, toasterProvider, shareUtilsProvider);
  }

  /**
   * Static, so a caller that already has the five dependencies can build the view model without
   * any providers.
   */
  public static CommunityCaccheViewModel newInstance(PostsRepository postsRepository,
      UsersRepository usersRepository, SearchRepository searchRepository, Toaster toaster,
      ShareUtils shareUtils) {
    return new CommunityCaccheViewModel(postsRepository, usersRepository, searchRepository, toaster, shareUtils);
  }
}
