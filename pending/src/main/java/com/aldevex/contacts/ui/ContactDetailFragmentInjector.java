package com.aldevex.contacts.ui;

import com.apollographql.apollo3.b_2;

public final class ContactDetailFragmentInjector {
  /**
   * Writes the client into the fragment field; nothing here checks for null.
   */
  public static void injectApolloClient(ContactDetailFragment instance, b_2 apolloClient) {
    instance.apolloClient = apolloClient;
  }
}
