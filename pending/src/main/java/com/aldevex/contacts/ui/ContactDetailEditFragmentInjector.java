package com.aldevex.contacts.ui;

import com.apollographql.apollo3.b_2;

/**
 * Injects the client into the edit fragment's field without a null check.
 */
public final class ContactDetailEditFragmentInjector
{
  public static void injectApolloClient(ContactDetailEditFragment fragment, b_2 apolloClient)
  {
    fragment.apolloClient = apolloClient;
  }
}
