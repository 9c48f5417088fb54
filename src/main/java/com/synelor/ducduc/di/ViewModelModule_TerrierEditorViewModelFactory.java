/*
 * Creates TerrierEditorViewModel instances for Dagger from four dependencies: PostsRepository,
 * UsersRepository, Toaster and ShareUtils. Unlike the community factories it takes no
 * SearchRepository. get() asks each stored provider for its value and passes the values to
 * ViewModelModule.INSTANCE.terrierEditorViewModel. The create overloads accept either javax.inject
 * or Dagger providers, and the static terrierEditorViewModel method performs the same
 * non-null-checked module call without providers.
 */
package com.synelor.ducduc.di;

import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;
import com.synelor.ducduc.ui.screens.terrier.TerrierEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ViewModelModule_TerrierEditorViewModelFactory implements Factory<TerrierEditorViewModel> {
  /**
   * Providers are kept unresolved until get(), so building this factory does not create any
   * repository or helper.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  public ViewModelModule_TerrierEditorViewModelFactory(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.toasterProvider = toasterProvider;
    this.shareUtilsProvider = shareUtilsProvider;
  }

  @Override
  public TerrierEditorViewModel get() {
    // Values are requested in parameter order, left to right; a throwing provider stops the later
    // ones from being asked.
    return terrierEditorViewModel(postsRepositoryProvider.get(), usersRepositoryProvider.get(), toasterProvider.get(), shareUtilsProvider.get());
  }

  public static ViewModelModule_TerrierEditorViewModelFactory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    // Adapts javax.inject providers through Providers.asDaggerProvider to the Dagger type the
    // constructor needs.
    return new ViewModelModule_TerrierEditorViewModelFactory(Providers.<PostsRepository>asDaggerProvider(postsRepositoryProvider), Providers.<UsersRepository>asDaggerProvider(usersRepositoryProvider), Providers.<Toaster>asDaggerProvider(toasterProvider), Providers.<ShareUtils>asDaggerProvider(shareUtilsProvider));
  }

  public static ViewModelModule_TerrierEditorViewModelFactory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    // Dagger providers go straight to the constructor.
    return new ViewModelModule_TerrierEditorViewModelFactory(postsRepositoryProvider, usersRepositoryProvider, toasterProvider, shareUtilsProvider);
  }

  public static TerrierEditorViewModel terrierEditorViewModel(PostsRepository postsRepository,
      UsersRepository usersRepository, Toaster toaster, ShareUtils shareUtils) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException instead of
    // returning it.
    return Preconditions.checkNotNullFromProvides(ViewModelModule.INSTANCE.terrierEditorViewModel(postsRepository, usersRepository, toaster, shareUtils));
  }
}
