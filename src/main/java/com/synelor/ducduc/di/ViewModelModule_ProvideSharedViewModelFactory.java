/*
 * Produces the SharedViewModel for Dagger from seven dependencies: three repositories (posts,
 * users, search) and four API objects (ResourceApi, AlbumApi, AppApi, NpcApi). On each get() the
 * factory asks every stored provider for its value and passes all seven to
 * ViewModelModule.INSTANCE.provideSharedViewModel, whose result must be non-null. The create
 * overload that takes javax.inject providers adapts them to Dagger providers before construction;
 * the other stores Dagger providers directly. The static provideSharedViewModel method repeats the
 * module call for callers with ready dependencies. The factory caches nothing, so sharing one
 * SharedViewModel across get() calls is left to the module and the providers it receives.
 */
package com.synelor.ducduc.di;

import com.synelor.ducduc.network.AlbumApi;
import com.synelor.ducduc.network.AppApi;
import com.synelor.ducduc.network.NpcApi;
import com.synelor.ducduc.network.ResourceApi;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.SharedViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ViewModelModule_ProvideSharedViewModelFactory implements Factory<SharedViewModel> {
  /**
   * The repository providers come first and the API providers follow; this order is kept through
   * the constructor, both create overloads and provideSharedViewModel.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  /**
   * The API providers are stored in the same way as the repository providers and are asked only
   * when get() runs, not when the factory is built.
   */
  private final Provider<ResourceApi> resourceApiProvider;

  private final Provider<AlbumApi> albumApiProvider;

  private final Provider<AppApi> appApiProvider;

  private final Provider<NpcApi> npcApiProvider;

  public ViewModelModule_ProvideSharedViewModelFactory(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<ResourceApi> resourceApiProvider,
      Provider<AlbumApi> albumApiProvider, Provider<AppApi> appApiProvider,
      Provider<NpcApi> npcApiProvider) {
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.resourceApiProvider = resourceApiProvider;
    this.albumApiProvider = albumApiProvider;
    this.appApiProvider = appApiProvider;
    this.npcApiProvider = npcApiProvider;
  }

  @Override
  public SharedViewModel get() {
    // All seven providers are asked on every call, left to right in field order; if one throws,
    // those after it are not asked and no view model is produced.
    return provideSharedViewModel(postsRepositoryProvider.get(), usersRepositoryProvider.get(), searchRepositoryProvider.get(), resourceApiProvider.get(), albumApiProvider.get(), appApiProvider.get(), npcApiProvider.get());
  }

  public static ViewModelModule_ProvideSharedViewModelFactory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<SearchRepository> searchRepositoryProvider,
      javax.inject.Provider<ResourceApi> resourceApiProvider,
      javax.inject.Provider<AlbumApi> albumApiProvider, javax.inject.Provider<AppApi> appApiProvider,
      javax.inject.Provider<NpcApi> npcApiProvider) {
    // The seven javax.inject providers are each wrapped with Providers.asDaggerProvider so they
    // fit the Dagger Provider parameters of the constructor.
    return new ViewModelModule_ProvideSharedViewModelFactory(Providers.<PostsRepository>asDaggerProvider(postsRepositoryProvider), Providers.<UsersRepository>asDaggerProvider(usersRepositoryProvider), Providers.<SearchRepository>asDaggerProvider(searchRepositoryProvider), Providers.<ResourceApi>asDaggerProvider(resourceApiProvider), Providers.<AlbumApi>asDaggerProvider(albumApiProvider), Providers.<AppApi>asDaggerProvider(appApiProvider), Providers.<NpcApi>asDaggerProvider(npcApiProvider));
  }

  public static ViewModelModule_ProvideSharedViewModelFactory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<ResourceApi> resourceApiProvider,
      Provider<AlbumApi> albumApiProvider, Provider<AppApi> appApiProvider,
      Provider<NpcApi> npcApiProvider) {
    // Takes Dagger providers unchanged; which overload a caller reaches is decided by the static
    // types of its arguments.
    return new ViewModelModule_ProvideSharedViewModelFactory(postsRepositoryProvider, usersRepositoryProvider, searchRepositoryProvider, resourceApiProvider, albumApiProvider, appApiProvider, npcApiProvider);
  }

  public static SharedViewModel provideSharedViewModel(PostsRepository postsRepository,
      UsersRepository usersRepository, SearchRepository searchRepository, ResourceApi resourceApi,
      AlbumApi albumApi, AppApi appApi, NpcApi npcApi) {
    // A null result from the module's provideSharedViewModel makes checkNotNullFromProvides throw
    // a NullPointerException, so this method never returns null.
    return Preconditions.checkNotNullFromProvides(ViewModelModule.INSTANCE.provideSharedViewModel(postsRepository, usersRepository, searchRepository, resourceApi, albumApi, appApi, npcApi));
  }
}
