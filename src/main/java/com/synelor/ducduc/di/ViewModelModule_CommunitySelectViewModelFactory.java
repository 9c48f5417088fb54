/*
 * Supplies CommunitySelectViewModel instances to Dagger: get() pulls a PostsRepository,
 * UsersRepository, SearchRepository, Toaster and ShareUtils from its stored providers and passes
 * them to ViewModelModule.INSTANCE.communitySelectViewModel. The two create overloads build the
 * factory from either javax.inject or Dagger providers. The static communitySelectViewModel method
 * lets a caller skip the providers and pass dependencies it already holds. The factory keeps no
 * built view model, so whether repeated get() calls share an instance is decided by the module and
 * by the providers it was given.
 */
package com.synelor.ducduc.di;

import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;
import com.synelor.ducduc.ui.screens.community.square.CommunitySelectViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ViewModelModule_CommunitySelectViewModelFactory implements Factory<CommunitySelectViewModel> {
  /**
   * The providers are kept for the factory's lifetime and asked again on every get(); the
   * constructor does not check them for null, so a null one fails only when get() runs.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  public ViewModelModule_CommunitySelectViewModelFactory(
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
  public CommunitySelectViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in declaration order, and
    // if one throws the later ones are never asked.
    return communitySelectViewModel(postsRepositoryProvider.get(), usersRepositoryProvider.get(), searchRepositoryProvider.get(), toasterProvider.get(), shareUtilsProvider.get());
  }

  public static ViewModelModule_CommunitySelectViewModelFactory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<SearchRepository> searchRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    // Each javax.inject provider is wrapped with Providers.asDaggerProvider because the
    // constructor accepts only Dagger providers.
    return new ViewModelModule_CommunitySelectViewModelFactory(Providers.<PostsRepository>asDaggerProvider(postsRepositoryProvider), Providers.<UsersRepository>asDaggerProvider(usersRepositoryProvider), Providers.<SearchRepository>asDaggerProvider(searchRepositoryProvider), Providers.<Toaster>asDaggerProvider(toasterProvider), Providers.<ShareUtils>asDaggerProvider(shareUtilsProvider));
  }

  public static ViewModelModule_CommunitySelectViewModelFactory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    // For callers already holding Dagger providers, so no wrapping is needed.
    return new ViewModelModule_CommunitySelectViewModelFactory(postsRepositoryProvider, usersRepositoryProvider, searchRepositoryProvider, toasterProvider, shareUtilsProvider);
  }

  public static CommunitySelectViewModel communitySelectViewModel(
      PostsRepository postsRepository, UsersRepository usersRepository,
      SearchRepository searchRepository, Toaster toaster, ShareUtils shareUtils) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // get() either yields a view model or fails right here.
    return Preconditions.checkNotNullFromProvides(ViewModelModule.INSTANCE.communitySelectViewModel(postsRepository, usersRepository, searchRepository, toaster, shareUtils));
  }
}
