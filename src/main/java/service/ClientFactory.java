/*
 * Builds Client objects: get calls both providers on every call and passes the Context and Service
 * to newInstance. newInstance takes the second value as Object and casts it to Service, so
 * anything else passed there fails with ClassCastException. create does the same as the
 * constructor.
 */
package service;

import android.content.Context;
import factory.Factory;
import inject.Provider;

public final class ClientFactory implements Factory<Client> {
  private final Provider<Context> contextProvider;
  private final Provider<Service> innerProvider;

  public ClientFactory(Provider<Context> contextProvider, Provider<Service> innerProvider) {
    this.contextProvider = contextProvider;
    this.innerProvider = innerProvider;
  }

  public static ClientFactory create(Provider<Context> contextProvider, Provider<Service> innerProvider) {
    return new ClientFactory(contextProvider, innerProvider);
  }

  public static Client newInstance(Context context, Object arg2) {
    return new Client(context, (Service) arg2);
  }

  @Override public Client get() {
    return newInstance(contextProvider.get(), innerProvider.get());
  }
}
