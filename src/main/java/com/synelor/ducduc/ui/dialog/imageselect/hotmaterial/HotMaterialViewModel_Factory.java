/*
 * Dagger factory for HotMaterialViewModel with a single AssetRepository dependency. get() resolves
 * the repository from the stored provider on each call and passes it to newInstance. The create
 * overloads accept either a javax.inject provider, which is wrapped first, or a Dagger provider.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial;

import com.synelor.ducduc.repository.AssetRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HotMaterialViewModel_Factory implements Factory<HotMaterialViewModel> {
  private final Provider<AssetRepository> assetRepositoryProvider;

  public HotMaterialViewModel_Factory(Provider<AssetRepository> assetRepositoryProvider) {
    this.assetRepositoryProvider = assetRepositoryProvider;
  }

  @Override
  public HotMaterialViewModel get() {
    // Returns a new HotMaterialViewModel on every call, built with whatever repository the
    // provider returns.
    return newInstance(assetRepositoryProvider.get());
  }

  public static HotMaterialViewModel_Factory create(
      javax.inject.Provider<AssetRepository> assetRepositoryProvider) {
    return new HotMaterialViewModel_Factory(Providers.asDaggerProvider(assetRepositoryProvider));
  }

  public static HotMaterialViewModel_Factory create(
      Provider<AssetRepository> assetRepositoryProvider) {
    return new HotMaterialViewModel_Factory(assetRepositoryProvider);
  }

  public static HotMaterialViewModel newInstance(AssetRepository assetRepository) {
    return new HotMaterialViewModel(assetRepository);
  }
}
