/*
 * Wraps MatrixHttpApi calls with one automatic re-login and retry, and caches the agent's Matrix
 * id. Each public method builds a fresh MatrixHttpApi, tries the call, and on an AldeVexException
 * hands it to handleAuthFailure. handleAuthFailure rethrows unless the exception is an
 * UnauthorizedException or ServerException and the saved credentials allow a login; after a login
 * the call runs a second time, and any further failure goes to the caller. IOException is never
 * caught, so network errors are not retried.
 */
package com.aldevex.apis.matrix;

import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.apis.matrix.MatrixHttpApi.SearchType;
import com.aldevex.apis.matrix.model.MatrixContact;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.exceptions.ServerException;
import com.aldevex.http.exceptions.UnauthorizedException;
import com.aldevex.models.SavedSearch;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.security.util.Credentials;
import com.aldevex.security.util.MlsAuthenticationUtil;

import java.io.IOException;
import java.util.List;

import logging.Logger;

public class MatrixService {

  /**
   * Created on the first getInstance call, and created again after resetInstance clears it.
   */
  static private MatrixService instance;
  /**
   * Agent id read from shared preferences; it is empty until login has stored one, and getMatrixId
   * reads the preferences again while it is empty.
   */
  private String matrixId;

  protected MatrixService() {
    matrixId = BaseApplication.getSharedPrefs().getString("matrixId", "");
  }

  /**
   * After a reset, the next getInstance builds a new service, which rereads the stored matrixId.
   */
  static public void resetInstance() {
    instance = null;
  }

  static public MatrixService getInstance() {
    if (instance == null) {
      instance = new MatrixService();
    }

    return instance;
  }

  /**
   * Utility method that will re-authenticate with Matrix using the user's saved credentials. This
   * can be used to allow method calls to proceed even though the user's session has expired.
   */
  private boolean reauthenticate(MatrixHttpApi httpApi)
      throws IOException, AldeVexException {
    // Uses the credentials saved through MlsAuthenticationUtil. login throws when it is rejected,
    // so a true return means the login call completed.
    Credentials creds = MlsAuthenticationUtil.getCredentials();

    String login = creds.getUsername();
    String password = creds.getPassword();
    Logger.info("Login: " + login);

    // Skips the login and returns false when either value is null or empty, which makes
    // handleAuthFailure rethrow the original error.
    if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
      httpApi.login(login, password);
      Logger.info("Automatic re-authentication was successful!");
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Handles a re-authentication request if the caller is suitable. Caller should resubmit the
   * request if this method returns true; otherwise the given exception is rethrown.
   */
  private boolean handleAuthFailure(MatrixHttpApi httpApi, AldeVexException e)
      throws AldeVexException, IOException {
    // Only these two exception types trigger a login; any other AldeVexException, or missing
    // credentials, rethrows e. Because the method never returns false, a caller that ignores its
    // result still reaches its retry only after a successful login.
    if (((e instanceof UnauthorizedException) || (e instanceof ServerException))
        && reauthenticate(httpApi)) {
      return true;
    }
    else {
      throw e;
    }
  }

  public List<String> getAutoEmails(String idNumber)
      throws AldeVexException, IOException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      return httpApi.fetchSearchResults(SearchType.AUTO_EMAILS, idNumber).getResultList();
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
    }

    // The second attempt runs only after handleAuthFailure has logged in again; an exception here
    // goes to the caller.
    return httpApi.fetchSearchResults(SearchType.AUTO_EMAILS, idNumber).getResultList();
  }

  public List<String> getCartContents(String idNumber)
      throws AldeVexException, IOException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      // Passes the stored matrix id as the second id, so the URL becomes
      // GeneralCarts/Contents/{matrixId}/{idNumber}.
      return httpApi.fetchSearchResultsForCart(SearchType.CART_CONTENTS, idNumber, getMatrixId())
          .getResultList();
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
    }

    return httpApi.fetchSearchResultsForCart(SearchType.CART_CONTENTS, idNumber, getMatrixId())
        .getResultList();
  }

  public List<MraCartInfo> getCarts(HomeAnnotation homeAnnotation)
      throws AldeVexException, IOException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      // Logs in with the saved credentials before every fetch when they exist, even when the carts
      // come from the local config list. When the credentials are empty it continues without
      // logging in.
      reauthenticate(httpApi);
      return httpApi.fetchCarts(getMatrixId(), homeAnnotation).getResultList();
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
    }

    return httpApi.fetchCarts(getMatrixId(), homeAnnotation).getResultList();
  }

  public MatrixContact getContact(String idNumber) throws AldeVexException, IOException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      return httpApi.fetchContact(idNumber);
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
    }

    return httpApi.fetchContact(idNumber);
  }

  public List<String> getContactCartContents(String idNumber)
      throws AldeVexException, IOException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      return httpApi.fetchSearchResults(SearchType.CART_CONTENTS_FOR_CONTACT, idNumber)
          .getResultList();
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
    }

    return httpApi.fetchSearchResults(SearchType.CART_CONTENTS_FOR_CONTACT, idNumber)
        .getResultList();
  }

  public List<String> getFavorites(String idNumber)
      throws AldeVexException, IOException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      return httpApi.fetchSearchResults(SearchType.CONTACT_FAVORITES, idNumber).getResultList();
    }
    catch (AldeVexException e) {
      // The retry runs inside the catch block; an exception from the retry goes to the caller.
      if (handleAuthFailure(httpApi, e)) {
        return httpApi.fetchSearchResults(SearchType.CONTACT_FAVORITES, idNumber).getResultList();
      }

      throw e;
    }
  }

  /**
   * Package-private. It rereads shared preferences while the cached id is empty, so an id saved by
   * a login after construction is picked up, and it keeps the id once it is non-empty.
   */
  String getMatrixId() {
    if (TextUtils.isEmpty(matrixId)) {
      matrixId = BaseApplication.getSharedPrefs().getString("matrixId", "");
    }

    return matrixId;
  }

  public List<String> getPossibilities(String idNumber)
      throws AldeVexException, IOException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      return httpApi.fetchSearchResults(SearchType.CONTACT_POSSIBILITIES, idNumber)
          .getResultList();
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
    }

    return httpApi.fetchSearchResults(SearchType.CONTACT_POSSIBILITIES, idNumber)
        .getResultList();
  }

  public List<String> getSavedSearchNames(String idNumber)
      throws AldeVexException, IOException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      return httpApi.fetchSearchResults(SearchType.SAVED_SEARCH, idNumber).getResultList();
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
    }

    return httpApi.fetchSearchResults(SearchType.SAVED_SEARCH, idNumber).getResultList();
  }

  public List<IMraContact> getContacts() throws AldeVexException, IOException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      return httpApi.fetchContacts(getMatrixId()).getResultList();
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
    }

    return httpApi.fetchContacts(getMatrixId()).getResultList();
  }

  public List<SavedSearch> getSavedSearches() throws IOException, AldeVexException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      return httpApi.fetchSavedSearches(getMatrixId()).getResultList();
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
    }

    return httpApi.fetchSavedSearches(getMatrixId()).getResultList();
  }

  public void addContactToCart(String fromMatrixId, String toMatrixId, String contactId)
      throws IOException, AldeVexException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      httpApi.addContactToCart(fromMatrixId, toMatrixId, contactId);
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
      // This retry runs only after a successful re-login, and its exceptions go to the caller.
      httpApi.addContactToCart(fromMatrixId, toMatrixId, contactId);
    }
  }

  public void addToCart(String cartId, String itemNumber)
      throws IOException, AldeVexException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      // Integer.parseInt throws NumberFormatException for a non-numeric cartId. That exception is
      // not an AldeVexException, so it is neither caught nor retried.
      httpApi.addToCart(getMatrixId(), Integer.parseInt(cartId), itemNumber);
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
      httpApi.addToCart(getMatrixId(), Integer.parseInt(cartId), itemNumber);
    }
  }

  public MatrixContact addContact(String firstName, String lastName, String email, String phoneHome,
      String phoneWork, String phoneMobile) throws IOException, AldeVexException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      return httpApi
          .addContact(getMatrixId(), firstName, lastName, email, phoneHome, phoneWork, phoneMobile);
    }
    catch (AldeVexException e) {
      // Same retry pattern as the void methods: the second attempt runs in the catch block and
      // returns its result.
      handleAuthFailure(httpApi, e);
      return httpApi
          .addContact(getMatrixId(), firstName, lastName, email, phoneHome, phoneWork, phoneMobile);
    }
  }

  public MatrixContact updateContact(String contactId, String firstName, String lastName,
      String email, String phoneHome, String phoneWork, String phoneMobile)
      throws IOException, AldeVexException {
    MatrixHttpApi httpApi = new MatrixHttpApi();

    try {
      return httpApi
          .updateContact(contactId, firstName, lastName, email, phoneHome, phoneWork, phoneMobile);
    }
    catch (AldeVexException e) {
      handleAuthFailure(httpApi, e);
      return httpApi
          .updateContact(contactId, firstName, lastName, email, phoneHome, phoneWork, phoneMobile);
    }
  }
}
