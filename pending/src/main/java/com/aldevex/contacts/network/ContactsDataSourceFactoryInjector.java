package com.aldevex.contacts.network;

import com.apollographql.apollo3.b_2;

public final class ContactsDataSourceFactoryInjector
{
  /**
   * Assigns the client straight into the factory field; nothing here checks for null.
   */
  public static void injectApolloClient(ContactsDataSourceFactory factory, b_2 apolloClient)
  {
    factory.apolloClient = apolloClient;
  }
}
