/*
 * Creates TerrierEditorViewModel objects for Dagger from four dependency providers: posts
 * repository, users repository, toaster and share utilities. A create overload builds the factory,
 * and get resolves every provider and hands the results to newInstance, which calls the
 * constructor.
 */
package com.synelor.ducduc.ui.screens.terrier;

import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class TerrierEditorViewModel_Factory implements Factory<TerrierEditorViewModel> {
  /**
   * These are held as providers rather than instances, so resolution is put off until get is
   * called.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  public TerrierEditorViewModel_Factory(Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.toasterProvider = toasterProvider;
    this.shareUtilsProvider = shareUtilsProvider;
  }

  /**
   * Yields a distinct view model each time it is called; the four providers are asked in argument
   * order, left to right.
   */
  @Override
  public TerrierEditorViewModel get() {
    return newInstance(postsRepositoryProvider.get(), usersRepositoryProvider.get(), toasterProvider.get(), shareUtilsProvider.get());
  }

  /**
   * Wraps javax.inject providers with Providers.asDaggerProvider so they fit the Dagger Provider
   * fields.
   */
  public static TerrierEditorViewModel_Factory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    return new TerrierEditorViewModel_Factory(Providers.asDaggerProvider(postsRepositoryProvider), Providers.asDaggerProvider(usersRepositoryProvider), Providers.asDaggerProvider(toasterProvider), Providers.asDaggerProvider(shareUtilsProvider));
  }

  /**
   * Takes Dagger providers as they are, so no adaptation is needed.
   */
  public static TerrierEditorViewModel_Factory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    return new TerrierEditorViewModel_Factory(postsRepositoryProvider, usersRepositoryProvider, toasterProvider, shareUtilsProvider);
  }

  /**
   * Builds the view model directly from resolved dependencies without touching any provider, using
   * the same parameter order as get.
   */
  public static TerrierEditorViewModel newInstance(PostsRepository postsRepository,
      UsersRepository usersRepository, Toaster toaster, ShareUtils shareUtils) {
    return new TerrierEditorViewModel(postsRepository, usersRepository, toaster, shareUtils);
  }
}
