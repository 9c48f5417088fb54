/*
 * Creates TopicEditorViewModel objects for Dagger from four dependency providers: posts
 * repository, users repository, toaster and share utilities. A create overload builds the factory,
 * and each get resolves all providers and passes the results to newInstance, which calls the
 * constructor.
 */
package com.synelor.ducduc.ui.screens.topics;

import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class TopicEditorViewModel_Factory implements Factory<TopicEditorViewModel> {
  /**
   * Storing providers instead of instances puts off resolution until a view model is actually
   * requested.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  public TopicEditorViewModel_Factory(Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.toasterProvider = toasterProvider;
    this.shareUtilsProvider = shareUtilsProvider;
  }

  /**
   * Gives a new view model on each call, asking the four providers in left-to-right argument
   * order.
   */
  @Override
  public TopicEditorViewModel get() {
    return newInstance(postsRepositoryProvider.get(), usersRepositoryProvider.get(), toasterProvider.get(), shareUtilsProvider.get());
  }

  /**
   * Converts javax.inject providers with Providers.asDaggerProvider so they match the Dagger
   * Provider fields.
   */
  public static TopicEditorViewModel_Factory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    return new TopicEditorViewModel_Factory(Providers.asDaggerProvider(postsRepositoryProvider), Providers.asDaggerProvider(usersRepositoryProvider), Providers.asDaggerProvider(toasterProvider), Providers.asDaggerProvider(shareUtilsProvider));
  }

  /**
   * Accepts Dagger providers directly and stores them unchanged.
   */
  public static TopicEditorViewModel_Factory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    return new TopicEditorViewModel_Factory(postsRepositoryProvider, usersRepositoryProvider, toasterProvider, shareUtilsProvider);
  }

  /**
   * Builds the view model from resolved dependencies without any provider, keeping the parameter
   * order used by get.
   */
  public static TopicEditorViewModel newInstance(PostsRepository postsRepository,
      UsersRepository usersRepository, Toaster toaster, ShareUtils shareUtils) {
    return new TopicEditorViewModel(postsRepository, usersRepository, toaster, shareUtils);
  }
}
