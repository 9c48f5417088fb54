/*
 * Builds CommunityViewModel instances for Dagger by asking five stored providers for a
 * PostsRepository, UsersRepository, SearchRepository, Toaster and ShareUtils, then handing them to
 * ViewModelModule.INSTANCE.communityViewModel. The create overloads differ only in provider type:
 * javax.inject providers are adapted to Dagger providers first. The static communityViewModel
 * method runs the same module call with plain dependencies and no providers. No result is cached
 * here, so sharing across get() calls depends on the module and the supplied providers.
 */
package com.synelor.ducduc.di;

import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ViewModelModule_CommunityViewModelFactory implements Factory<CommunityViewModel> {
  /**
   * Each provider is queried fresh on every get() call rather than once at construction, so a
   * provider can supply a different object each time.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  public ViewModelModule_CommunityViewModelFactory(
      Provider<PostsRepository> postsRepositoryProvider,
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
  public CommunityViewModel get() {
    // Arguments are resolved left to right in parameter order; an exception from any provider
    // stops the remaining providers from being asked and no view model is built.
    return communityViewModel(postsRepositoryProvider.get(), usersRepositoryProvider.get(), searchRepositoryProvider.get(), toasterProvider.get(), shareUtilsProvider.get());
  }

  public static ViewModelModule_CommunityViewModelFactory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<SearchRepository> searchRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    // Providers.asDaggerProvider adapts each javax.inject provider to the Dagger Provider type
    // that the fields hold.
    return new ViewModelModule_CommunityViewModelFactory(Providers.<PostsRepository>asDaggerProvider(postsRepositoryProvider), Providers.<UsersRepository>asDaggerProvider(usersRepositoryProvider), Providers.<SearchRepository>asDaggerProvider(searchRepositoryProvider), Providers.<Toaster>asDaggerProvider(toasterProvider), Providers.<ShareUtils>asDaggerProvider(shareUtilsProvider));
  }

  public static ViewModelModule_CommunityViewModelFactory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    // Dagger providers are stored as given.
    return new ViewModelModule_CommunityViewModelFactory(postsRepositoryProvider, usersRepositoryProvider, searchRepositoryProvider, toasterProvider, shareUtilsProvider);
  }

  public static CommunityViewModel communityViewModel(PostsRepository postsRepository,
      UsersRepository usersRepository, SearchRepository searchRepository, Toaster toaster,
      ShareUtils shareUtils) {
    // The module's result passes through checkNotNullFromProvides, which throws a
    // NullPointerException on a null result instead of returning it.
    return Preconditions.checkNotNullFromProvides(ViewModelModule.INSTANCE.communityViewModel(postsRepository, usersRepository, searchRepository, toaster, shareUtils));
  }
}
