/*
 * Supplies Gson by calling NetworkService.createGson, which takes no inputs;
 * checkNotNullFromProvides throws if it returns null, and get() calls it again on every request.
 */
package com.aldevex.db.network;

import com.google.gson.Gson;

public final class GsonFactory implements dagger.internal.Factory<Gson> {
  private final NetworkService service;

  public GsonFactory(NetworkService service) {
    this.service = service;
  }

  public static GsonFactory create(NetworkService service) {
    return new GsonFactory(service);
  }

  public static Gson provideGson(NetworkService instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createGson());
  }

  @Override
  public Gson get() {
    return provideGson(service);
  }
}
