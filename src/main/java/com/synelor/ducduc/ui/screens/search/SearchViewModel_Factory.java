/*
 * Builds SearchViewModel instances for Dagger by pulling seven dependencies from providers held in
 * fields and passing them, in constructor order, to newInstance. A factory is made through one of
 * the two create overloads, which differ only in whether the incoming providers are javax.inject
 * ones that need wrapping. Each get call asks every provider afresh, so the view model receives
 * whatever instances those providers hand out at that moment.
 */
package com.synelor.ducduc.ui.screens.search;

import com.synelor.ducduc.database.AppDatabase;
import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.SharedViewModel;
import com.synelor.ducduc.ui.Toaster;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  /**
   * The providers are stored unresolved and nothing is fetched until get runs, so building the
   * factory does not construct any repository, database or helper.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<AppDatabase> databaseProvider;

  private final Provider<SharedViewModel> sharedViewModelProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  public SearchViewModel_Factory(Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<AppDatabase> databaseProvider,
      Provider<SharedViewModel> sharedViewModelProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.databaseProvider = databaseProvider;
    this.sharedViewModelProvider = sharedViewModelProvider;
    this.toasterProvider = toasterProvider;
    this.shareUtilsProvider = shareUtilsProvider;
  }

  /**
   * Returns a new view model on every call; Java evaluates arguments left to right, so the
   * providers are queried in the order posts, users, search, database, shared view model, toaster,
   * share utilities.
   */
  @Override
  public SearchViewModel get() {
    return newInstance(postsRepositoryProvider.get(), usersRepositoryProvider.get(), searchRepositoryProvider.get(), databaseProvider.get(), sharedViewModelProvider.get(), toasterProvider.get(), shareUtilsProvider.get());
  }

  /**
   * Accepts standard javax.inject providers and adapts each one through
   * Providers.asDaggerProvider, so the fields can keep a single Dagger Provider type; after
   * wrapping, the result behaves as the other overload would.
   */
  public static SearchViewModel_Factory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<SearchRepository> searchRepositoryProvider,
      javax.inject.Provider<AppDatabase> databaseProvider,
      javax.inject.Provider<SharedViewModel> sharedViewModelProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    return new SearchViewModel_Factory(Providers.asDaggerProvider(postsRepositoryProvider), Providers.asDaggerProvider(usersRepositoryProvider), Providers.asDaggerProvider(searchRepositoryProvider), Providers.asDaggerProvider(databaseProvider), Providers.asDaggerProvider(sharedViewModelProvider), Providers.asDaggerProvider(toasterProvider), Providers.asDaggerProvider(shareUtilsProvider));
  }

  /**
   * Overload for callers that already hold Dagger's own Provider type; they are passed straight
   * through with no wrapping.
   */
  public static SearchViewModel_Factory create(Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<AppDatabase> databaseProvider,
      Provider<SharedViewModel> sharedViewModelProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    return new SearchViewModel_Factory(postsRepositoryProvider, usersRepositoryProvider, searchRepositoryProvider, databaseProvider, sharedViewModelProvider, toasterProvider, shareUtilsProvider);
  }

  /**
   * Static route that skips the providers, so a caller holding ready-made dependencies, such as a
   * test, can build the view model directly with the same argument order that get uses.
   */
  public static SearchViewModel newInstance(PostsRepository postsRepository,
      UsersRepository usersRepository, SearchRepository searchRepository, AppDatabase database,
      SharedViewModel sharedViewModel, Toaster toaster, ShareUtils shareUtils) {
    return new SearchViewModel(postsRepository, usersRepository, searchRepository, database, sharedViewModel, toaster, shareUtils);
  }
}
