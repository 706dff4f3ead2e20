/*
 * Sets the view model's client field to the given ApolloClient by direct assignment.
 */
package com.aldevex.contacts.vm;

public final class ContactsListViewModelInjector {
  public static void injectApolloClient(ContactsListViewModel instance, com.apollographql.apollo3.ApolloClient apolloClient) {
    instance.client = apolloClient;
  }
}
