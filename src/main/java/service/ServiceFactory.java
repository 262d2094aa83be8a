/*
 * Builds Service objects from a Context and two common.Factor values. get calls the three
 * providers on every call, in argument order (context, first, second). newInstance passes the
 * results to the Service constructor in that same order, so the two Factor providers must be
 * supplied in the order Service expects. create does the same as the constructor.
 */
package service;

import android.content.Context;
import factory.Factory;
import inject.Provider;

public final class ServiceFactory implements Factory<Service> {
  private final Provider<Context> contextProvider;
  private final Provider<common.Factor> firstProvider;
  private final Provider<common.Factor> secondProvider;

  public ServiceFactory(Provider<Context> contextProvider, Provider<common.Factor> firstProvider, Provider<common.Factor> secondProvider) {
    this.contextProvider = contextProvider;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static ServiceFactory create(Provider<Context> contextProvider, Provider<common.Factor> firstProvider, Provider<common.Factor> secondProvider) {
    return new ServiceFactory(contextProvider, firstProvider, secondProvider);
  }

  public static Service newInstance(Context context, common.Factor first, common.Factor second) {
    return new Service(context, first, second);
  }

  @Override public Service get() {
    return newInstance(contextProvider.get(), firstProvider.get(), secondProvider.get());
  }
}
