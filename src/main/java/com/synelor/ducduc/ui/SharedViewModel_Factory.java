/*
 * Creates SharedViewModel objects for Dagger from seven providers: three repositories and four API
 * services. The constructor only stores the providers. Each get() call then asks every provider
 * for a value at that moment and passes the values in a fixed order to newInstance, which calls
 * the SharedViewModel constructor. The two create overloads differ only in provider type: the
 * javax.inject variant first wraps each argument with Providers.asDaggerProvider.
 */
package com.synelor.ducduc.ui;

import com.synelor.ducduc.network.AlbumApi;
import com.synelor.ducduc.network.AppApi;
import com.synelor.ducduc.network.NpcApi;
import com.synelor.ducduc.network.ResourceApi;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.UsersRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SharedViewModel_Factory implements Factory<SharedViewModel> {
  // The providers are kept for the factory's lifetime; no dependency is resolved until get() runs.
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<ResourceApi> resourceApiProvider;

  private final Provider<AlbumApi> albumApiProvider;

  private final Provider<AppApi> appApiProvider;

  private final Provider<NpcApi> npcApiProvider;

  public SharedViewModel_Factory(Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<ResourceApi> resourceApiProvider, Provider<AlbumApi> albumApiProvider,
      Provider<AppApi> appApiProvider, Provider<NpcApi> npcApiProvider) {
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
    // Each call builds a new view model; whether the seven dependencies are shared between calls
    // is decided by the providers, not here.
    return newInstance(postsRepositoryProvider.get(), usersRepositoryProvider.get(), searchRepositoryProvider.get(), resourceApiProvider.get(), albumApiProvider.get(), appApiProvider.get(), npcApiProvider.get());
  }

  public static SharedViewModel_Factory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<SearchRepository> searchRepositoryProvider,
      javax.inject.Provider<ResourceApi> resourceApiProvider,
      javax.inject.Provider<AlbumApi> albumApiProvider,
      javax.inject.Provider<AppApi> appApiProvider,
      javax.inject.Provider<NpcApi> npcApiProvider) {
    // Each javax.inject.Provider is adapted to dagger.internal.Provider, so both overloads end in
    // the same constructor.
    return new SharedViewModel_Factory(Providers.asDaggerProvider(postsRepositoryProvider), Providers.asDaggerProvider(usersRepositoryProvider), Providers.asDaggerProvider(searchRepositoryProvider), Providers.asDaggerProvider(resourceApiProvider), Providers.asDaggerProvider(albumApiProvider), Providers.asDaggerProvider(appApiProvider), Providers.asDaggerProvider(npcApiProvider));
  }

  public static SharedViewModel_Factory create(Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<ResourceApi> resourceApiProvider, Provider<AlbumApi> albumApiProvider,
      Provider<AppApi> appApiProvider, Provider<NpcApi> npcApiProvider) {
    return new SharedViewModel_Factory(postsRepositoryProvider, usersRepositoryProvider, searchRepositoryProvider, resourceApiProvider, albumApiProvider, appApiProvider, npcApiProvider);
  }

  // Lets callers that already hold the dependencies build the view model without providers; the
  // argument order must match the SharedViewModel constructor.
  public static SharedViewModel newInstance(PostsRepository postsRepository,
      UsersRepository usersRepository, SearchRepository searchRepository, ResourceApi resourceApi,
      AlbumApi albumApi, AppApi appApi, NpcApi npcApi) {
    return new SharedViewModel(postsRepository, usersRepository, searchRepository, resourceApi, albumApi, appApi, npcApi);
  }
}
