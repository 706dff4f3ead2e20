package com.aldevex.contacts.vm;

public final class ContactDetailViewModelInjector {
  /**
   * Writes the field directly, so apolloClient must stay visible within this package.
   */
  public static void injectApolloClient(ContactDetailViewModel instance, com.apollographql.apollo3.ApolloClient apolloClient) {
    instance.apolloClient = apolloClient;
  }
}
