/*
 * Creates TopicDetailViewModel objects for Dagger from five dependency providers: posts, users and
 * search repositories, the toaster and share utilities. A create overload builds the factory from
 * those providers; each get then resolves all of them and forwards the results to newInstance,
 * which invokes the constructor. No dependency is fetched until get is called.
 */
package com.synelor.ducduc.ui.screens.topics;

import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class TopicDetailViewModel_Factory implements Factory<TopicDetailViewModel> {
  /**
   * The fields keep providers rather than resolved objects, so each view model built gets fresh
   * lookups instead of values captured when the factory was made.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  public TopicDetailViewModel_Factory(Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.toasterProvider = toasterProvider;
    this.shareUtilsProvider = shareUtilsProvider;
  }

  /**
   * Every call produces a separate view model, querying posts, users, search, toaster and share
   * utilities providers in that left-to-right order.
   */
  @Override
  public TopicDetailViewModel get() {
    return newInstance(postsRepositoryProvider.get(), usersRepositoryProvider.get(), searchRepositoryProvider.get(), toasterProvider.get(), shareUtilsProvider.get());
  }

  /**
   * Adapts plain javax.inject providers through Providers.asDaggerProvider before storing them, so
   * callers on the standard interface can still build this factory.
   */
  public static TopicDetailViewModel_Factory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<SearchRepository> searchRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    return new TopicDetailViewModel_Factory(Providers.asDaggerProvider(postsRepositoryProvider), Providers.asDaggerProvider(usersRepositoryProvider), Providers.asDaggerProvider(searchRepositoryProvider), Providers.asDaggerProvider(toasterProvider), Providers.asDaggerProvider(shareUtilsProvider));
  }

  /**
   * Overload for Dagger's own Provider type, which needs no wrapping and is stored as given.
   */
  public static TopicDetailViewModel_Factory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    return new TopicDetailViewModel_Factory(postsRepositoryProvider, usersRepositoryProvider, searchRepositoryProvider, toasterProvider, shareUtilsProvider);
  }

  /**
   * Constructs the view model straight from already-resolved dependencies, bypassing providers,
   * with the parameter order matching the constructor and get.
   */
  public static TopicDetailViewModel newInstance(PostsRepository postsRepository,
      UsersRepository usersRepository, SearchRepository searchRepository, Toaster toaster,
      ShareUtils shareUtils) {
    return new TopicDetailViewModel(postsRepository, usersRepository, searchRepository, toaster, shareUtils);
  }
}
