package com.aldevex.contacts.vm;

public final class ContactDetailViewModelInjector {
  /**
   * Writes the field client directly, so it must stay visible within this package.
   */
  public static void injectApolloClient(ContactDetailViewModel instance, com.apollographql.apollo3.ApolloClient apolloClient) {
    instance.client = apolloClient;
  }
}
