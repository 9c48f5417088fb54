/*
 * Builds CircleDetailViewModel instances for Dagger from six providers: posts, users, assets,
 * search, a toaster and share utilities. The providers are stored at construction and read only
 * when get() runs, so every get() call produces a fresh view model. The two create overloads
 * accept either javax.inject or Dagger provider types. newInstance is the single place where the
 * constructor is called, and both get() and outside callers go through it.
 */
package com.synelor.ducduc.ui.screens.community.detail;

import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.AssetRepository;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CircleDetailViewModel_Factory implements Factory<CircleDetailViewModel> {
  /**
   * The providers are kept rather than their values, so each get() asks them again; whether a
   * repository instance is shared between view models depends on how its provider is scoped.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<AssetRepository> assetRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  /**
   * Only stores the providers and calls none of them, so building the factory resolves no
   * dependencies yet.
   */
  public CircleDetailViewModel_Factory(Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<AssetRepository> assetRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.assetRepositoryProvider = assetRepositoryProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.toasterProvider = toasterProvider;
    this.shareUtilsProvider = shareUtilsProvider;
  }

  @Override
  public CircleDetailViewModel get() {
    // Resolves the dependencies in the constructor's order (posts, users, assets, search, toaster,
    // share) and hands them to newInstance; if any provider throws, no view model is built.
    return newInstance(postsRepositoryProvider.get(), usersRepositoryProvider.get(), assetRepositoryProvider.get(), searchRepositoryProvider.get(), toasterProvider.get(), shareUtilsProvider.get());
  }

  public static CircleDetailViewModel_Factory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<AssetRepository> assetRepositoryProvider,
      javax.inject.Provider<SearchRepository> searchRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    // Wraps each javax.inject.Provider with Providers.asDaggerProvider, then delegates to the
    // constructor, so both provider APIs end up in the same factory.
    return new CircleDetailViewModel_Factory(Providers.asDaggerProvider(postsRepositoryProvider), Providers.asDaggerProvider(usersRepositoryProvider), Providers.asDaggerProvider(assetRepositoryProvider), Providers.asDaggerProvider(searchRepositoryProvider), Providers.asDaggerProvider(toasterProvider), Providers.asDaggerProvider(shareUtilsProvider));
  }

  public static CircleDetailViewModel_Factory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<AssetRepository> assetRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    return new CircleDetailViewModel_Factory(postsRepositoryProvider, usersRepositoryProvider, assetRepositoryProvider, searchRepositoryProvider, toasterProvider, shareUtilsProvider);
  }

  public static CircleDetailViewModel newInstance(PostsRepository postsRepository,
      UsersRepository usersRepository, AssetRepository assetRepository,
      SearchRepository searchRepository, Toaster toaster, ShareUtils shareUtils) {
    // Builds the view model from ready values with no providers involved; the argument order must
    // match the CircleDetailViewModel constructor.
    return new CircleDetailViewModel(postsRepository, usersRepository, assetRepository, searchRepository, toaster, shareUtils);
  }
}
