/*
 * Hands TopicEditorViewModel instances to Dagger, built from a PostsRepository, UsersRepository,
 * Toaster and ShareUtils taken from stored providers. Each get() asks all four providers and
 * passes the values to ViewModelModule.INSTANCE.topicEditorViewModel, and a null result raises an
 * exception rather than being returned. The two create methods differ only in whether incoming
 * providers need adapting to Dagger's Provider type. The static topicEditorViewModel method offers
 * the same module call for callers with ready dependencies.
 */
package com.synelor.ducduc.di;

import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;
import com.synelor.ducduc.ui.screens.topics.TopicEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ViewModelModule_TopicEditorViewModelFactory implements Factory<TopicEditorViewModel> {
  /**
   * No value is fetched at construction; every get() asks these providers again, so whether
   * instances are reused depends on the providers given.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  public ViewModelModule_TopicEditorViewModelFactory(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.toasterProvider = toasterProvider;
    this.shareUtilsProvider = shareUtilsProvider;
  }

  @Override
  public TopicEditorViewModel get() {
    // Providers are asked left to right; an exception from one prevents the rest from being asked.
    return topicEditorViewModel(postsRepositoryProvider.get(), usersRepositoryProvider.get(), toasterProvider.get(), shareUtilsProvider.get());
  }

  public static ViewModelModule_TopicEditorViewModelFactory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    // Each javax.inject provider passes through Providers.asDaggerProvider before reaching the
    // constructor.
    return new ViewModelModule_TopicEditorViewModelFactory(Providers.<PostsRepository>asDaggerProvider(postsRepositoryProvider), Providers.<UsersRepository>asDaggerProvider(usersRepositoryProvider), Providers.<Toaster>asDaggerProvider(toasterProvider), Providers.<ShareUtils>asDaggerProvider(shareUtilsProvider));
  }

  public static ViewModelModule_TopicEditorViewModelFactory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    // Dagger providers need no adapting and are passed through as they are.
    return new ViewModelModule_TopicEditorViewModelFactory(postsRepositoryProvider, usersRepositoryProvider, toasterProvider, shareUtilsProvider);
  }

  public static TopicEditorViewModel topicEditorViewModel(PostsRepository postsRepository,
      UsersRepository usersRepository, Toaster toaster, ShareUtils shareUtils) {
    // A null from the module's topicEditorViewModel makes checkNotNullFromProvides throw a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(ViewModelModule.INSTANCE.topicEditorViewModel(postsRepository, usersRepository, toaster, shareUtils));
  }
}
