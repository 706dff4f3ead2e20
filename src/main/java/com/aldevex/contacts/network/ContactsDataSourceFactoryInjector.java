/*
 * Sets a ContactsDataSourceFactory's apolloClient field directly to the given ApolloClient,
 * outside any constructor.
 */
package com.aldevex.contacts.network;

import com.apollographql.apollo3.ApolloClient;

public final class ContactsDataSourceFactoryInjector
{
  public static void injectApolloClient(ContactsDataSourceFactory factory, ApolloClient apolloClient)
  {
    factory.apolloClient = apolloClient;
  }
}
