/*
 * Supplies TopicDetailViewModel instances to Dagger through the module method
 * topicIntroduceViewModel. get() takes a PostsRepository, UsersRepository, Toaster,
 * SearchRepository and ShareUtils from its stored providers, in that order, and passes them to
 * ViewModelModule.INSTANCE.topicIntroduceViewModel, and a null result raises an exception. Here
 * the Toaster comes before the SearchRepository, unlike the community factories, and this order is
 * kept through every constructor, create method and the static method. All five types differ, so
 * arguments passed in the wrong order fail to compile rather than being mixed up. Nothing is
 * cached between get() calls.
 */
package com.synelor.ducduc.di;

import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.Toaster;
import com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ViewModelModule_TopicIntroduceViewModelFactory implements Factory<TopicDetailViewModel> {
  /**
   * The providers are kept unresolved and queried anew on each get(); the constructor does not
   * check them for null.
   */
  private final Provider<PostsRepository> postsRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<Toaster> toasterProvider;

  private final Provider<SearchRepository> searchRepositoryProvider;

  private final Provider<ShareUtils> shareUtilsProvider;

  public ViewModelModule_TopicIntroduceViewModelFactory(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    this.postsRepositoryProvider = postsRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.toasterProvider = toasterProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.shareUtilsProvider = shareUtilsProvider;
  }

  @Override
  public TopicDetailViewModel get() {
    // Arguments are evaluated left to right, so the Toaster is requested before the
    // SearchRepository, and a throwing provider stops the later ones.
    return topicIntroduceViewModel(postsRepositoryProvider.get(), usersRepositoryProvider.get(), toasterProvider.get(), searchRepositoryProvider.get(), shareUtilsProvider.get());
  }

  public static ViewModelModule_TopicIntroduceViewModelFactory create(
      javax.inject.Provider<PostsRepository> postsRepositoryProvider,
      javax.inject.Provider<UsersRepository> usersRepositoryProvider,
      javax.inject.Provider<Toaster> toasterProvider,
      javax.inject.Provider<SearchRepository> searchRepositoryProvider,
      javax.inject.Provider<ShareUtils> shareUtilsProvider) {
    // Providers.asDaggerProvider adapts each of the five javax.inject providers to the Dagger
    // Provider type the constructor takes.
    return new ViewModelModule_TopicIntroduceViewModelFactory(Providers.<PostsRepository>asDaggerProvider(postsRepositoryProvider), Providers.<UsersRepository>asDaggerProvider(usersRepositoryProvider), Providers.<Toaster>asDaggerProvider(toasterProvider), Providers.<SearchRepository>asDaggerProvider(searchRepositoryProvider), Providers.<ShareUtils>asDaggerProvider(shareUtilsProvider));
  }

  public static ViewModelModule_TopicIntroduceViewModelFactory create(
      Provider<PostsRepository> postsRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider, Provider<Toaster> toasterProvider,
      Provider<SearchRepository> searchRepositoryProvider,
      Provider<ShareUtils> shareUtilsProvider) {
    // For callers already holding Dagger providers; they are stored as given.
    return new ViewModelModule_TopicIntroduceViewModelFactory(postsRepositoryProvider, usersRepositoryProvider, toasterProvider, searchRepositoryProvider, shareUtilsProvider);
  }

  public static TopicDetailViewModel topicIntroduceViewModel(PostsRepository postsRepository,
      UsersRepository usersRepository, Toaster toaster, SearchRepository searchRepository,
      ShareUtils shareUtils) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers of get() never receive null.
    return Preconditions.checkNotNullFromProvides(ViewModelModule.INSTANCE.topicIntroduceViewModel(postsRepository, usersRepository, toaster, searchRepository, shareUtils));
  }
}
