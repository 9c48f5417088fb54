/*
 * Builds AppRepository instances for Dagger: get() takes an AppApi from the stored provider and
 * passes it to newInstance, so each get() call constructs a new AppRepository. The two create
 * overloads differ only in that one accepts a javax.inject provider and adapts it first.
 */
package com.synelor.ducduc.repository;

import com.synelor.ducduc.network.AppApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AppRepository_Factory implements Factory<AppRepository> {
  private final Provider<AppApi> appApiProvider;

  public AppRepository_Factory(Provider<AppApi> appApiProvider) {
    this.appApiProvider = appApiProvider;
  }

  @Override
  public AppRepository get() {
    return newInstance(appApiProvider.get());
  }

  public static AppRepository_Factory create(
      javax.inject.Provider<AppApi> appApiProvider) {
    return new AppRepository_Factory(Providers.asDaggerProvider(appApiProvider));
  }

  public static AppRepository_Factory create(Provider<AppApi> appApiProvider) {
    return new AppRepository_Factory(appApiProvider);
  }

  public static AppRepository newInstance(AppApi appApi) {
    return new AppRepository(appApi);
  }
}
