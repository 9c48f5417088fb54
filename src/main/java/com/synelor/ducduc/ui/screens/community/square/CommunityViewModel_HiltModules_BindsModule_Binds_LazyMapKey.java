/*
 * Holds CommunityViewModel's fully qualified name as the string key for the binds map entry.
 */
package com.synelor.ducduc.ui.screens.community.square;

public final class CommunityViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.synelor.ducduc.ui.screens.community.square.CommunityViewModel";

  static CommunityViewModel keepFieldType;
}
