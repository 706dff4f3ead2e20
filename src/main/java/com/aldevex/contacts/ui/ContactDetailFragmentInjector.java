package com.aldevex.contacts.ui;

import com.apollographql.apollo3.ApolloClient;

/**
 * Writes the given ApolloClient into a ContactDetailFragment's client field.
 */
public final class ContactDetailFragmentInjector {
  public static void injectApolloClient(ContactDetailFragment instance, ApolloClient apolloClient) {
    instance.client = apolloClient;
  }
}
