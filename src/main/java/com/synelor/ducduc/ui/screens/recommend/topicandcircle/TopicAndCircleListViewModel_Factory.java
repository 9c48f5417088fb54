/*
 * Builds TopicAndCircleListViewModel instances for dependency injection from seven providers, one
 * per constructor parameter: posts, users and search repositories, the app database, toaster,
 * share utilities and activity repository. get pulls one value from each provider and hands them
 * to newInstance, the only place that calls the view model constructor. Both create overloads feed
 * the same constructor, so the argument order stays the same in get, create and newInstance. One
 * overload adapts javax.inject providers, and the other takes Dagger providers as they are.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle;

import com.synelor.ducduc.database.AppDatabase;
import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.ActivityRepository;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class TopicAndCircleListViewModel_Factory implements Factory<TopicAndCircleListViewModel> {
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> userRepositoryProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<AppDatabase> databaseProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  private final Provider<ActivityRepository> activityRepositoryProvider;

  public TopicAndCircleListViewModel_Factory(Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> userRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<AppDatabase> databaseProvider,
      Provider<Toaster> toasterProvider, Provider<ShareUtils> shareUtilsProvider,
      Provider<ActivityRepository> activityRepositoryProvider) {
    // Only stores the providers and does not call them, so building this factory creates none of
    // the seven dependencies.
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.databaseProvider = databaseProvider;
    this.toasterProvider = toasterProvider;
    this.shareUtilsProvider = shareUtilsProvider;
    this.activityRepositoryProvider = activityRepositoryProvider;
  }

  @Override
  public TopicAndCircleListViewModel get() {
    // Every call resolves all seven providers again, so a database or repository instance is
    // shared between view models only if its provider is scoped. Arguments are evaluated left to
    // right, so an exception from one provider stops the rest from being called and no view model
    // is built.
    return newInstance(postsRepositoryProvider.get(), userRepositoryProvider.get(), searchRepositoryProvider.get(), databaseProvider.get(), toasterProvider.get(), shareUtilsProvider.get(), activityRepositoryProvider.get());
  }

  public static TopicAndCircleListViewModel_Factory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> userRepositoryProvider,
      javax.inject.Provider<SearchRepository> searchRepositoryProvider,
      javax.inject.Provider<AppDatabase> databaseProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider,
      javax.inject.Provider<ActivityRepository> activityRepositoryProvider) {
    // Wraps each javax.inject.Provider with Providers.asDaggerProvider so that the fields hold
    // only the dagger.internal.Provider type.
    return new TopicAndCircleListViewModel_Factory(Providers.asDaggerProvider(postsRepositoryProvider), Providers.asDaggerProvider(userRepositoryProvider), Providers.asDaggerProvider(searchRepositoryProvider), Providers.asDaggerProvider(databaseProvider), Providers.asDaggerProvider(toasterProvider), Providers.asDaggerProvider(shareUtilsProvider), Providers.asDaggerProvider(activityRepositoryProvider));
  }

  public static TopicAndCircleListViewModel_Factory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> userRepositoryProvider,
      Provider<SearchRepository> searchRepositoryProvider, Provider<AppDatabase> databaseProvider,
      Provider<Toaster> toasterProvider, Provider<ShareUtils> shareUtilsProvider,
      Provider<ActivityRepository> activityRepositoryProvider) {
    // Passes the Dagger providers straight through. Each of the seven parameters has a distinct
    // type, so a wrong argument order here fails to compile instead of swapping dependencies.
    return new TopicAndCircleListViewModel_Factory(postsRepositoryProvider, userRepositoryProvider, searchRepositoryProvider, databaseProvider, toasterProvider, shareUtilsProvider, activityRepositoryProvider);
  }

  public static TopicAndCircleListViewModel newInstance(PostsRepository postsRepository,
      UsersRepository userRepository, SearchRepository searchRepository, AppDatabase database,
      Toaster toaster, ShareUtils shareUtils, ActivityRepository activityRepository) {
    // Builds the view model directly from values the caller already holds and skips the providers,
    // for example when the database and repositories are constructed by hand.
    return new TopicAndCircleListViewModel(postsRepository, userRepository, searchRepository, database, toaster, shareUtils, activityRepository);
  }
}
