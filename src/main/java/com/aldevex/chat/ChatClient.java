/*
 * Sends the chat feature's HTTP calls to a chat backend through the base HTTP service. These calls
 * cover login, conversation lists and pages, message sends, read marks, deletes, push tokens,
 * analytics events and a multi-step onboarding exchange. The base and chat URLs are static, so the
 * constructor's choice applies to every instance and the latest construction wins. Most calls
 * build JSON or a query, send it through executeRequest, parse the stream with a ResponseParser,
 * and wrap either the value or the exception in a ChatResult instead of throwing. On
 * UnauthorizedException the WithRetry variants call reauthenticate once, then repeat themselves
 * with retry set to false.
 */
package com.aldevex.chat;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.exceptions.ChatAuthenticationException;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.chat.models.ChatProperty;
import com.aldevex.chat.on_boarding.models.OnBoardingAction;
import com.aldevex.chat.on_boarding.models.OnBoardingResult;
import com.aldevex.chat.on_boarding.models.OnBoardingTerminator;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.exceptions.NoNetworkException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ContentType;
import com.aldevex.http.HttpUtils;
import com.aldevex.http.exceptions.UnauthorizedException;
import com.aldevex.models.ApiTypeResultList;
import com.aldevex.models.BaseModel;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.NetworkUtils;
import com.aldevex.util.PhoneUtils;

import app.brand.BrandConfig;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import chat.participants.ChatJsonParser;
import chat.participants.ContactListParser;
import chat.participants.ConversationParser;
import chat.participants.LoginParser;
import chat.participants.MessageParser;
import com.aldevex.http.ResponseParser;

/**
 * Each public call returns a ChatResult, and failures are reported in its error rather than
 * thrown, so callers must check hasError before using the value.
 */
public class ChatClient extends BaseHttpService {
	/**
	 * Default root of every chat URL; the constructor replaces it when the application or brand
	 * config supplies another.
	 */
	private static String baseUrl = "https://chat.service.example";
	private static String appId;
	/**
	 * Derived from baseUrl when the class loads, so each time baseUrl is replaced this must be
	 * recomputed, as the constructor does.
	 */
	private static String chatUrl = baseUrl + "/chat";
	/**
	 * Computed once at class initialisation from the brand short code, so later config changes
	 * never reach trackEvent's URL.
	 */
	private static final String analyticsPath = "/analytics/submit/" + BrandConfig.getInstance().getString("mraCustomerShortCode");

	
	/**
	 * Picks the root URL by precedence: the application's base chat URL, then the brand config's
	 * mraChatRootUrl, otherwise the static default stays in place.
	 */
	protected ChatClient(ContentType contentType) {
		super(contentType);
		
		BrandConfig config = BrandConfig.getInstance();
		String baseChatUrl = BaseApplication.getBaseChatUrl();
		if(!TextUtils.isEmpty(baseChatUrl)) {
			if(!TextUtils.isEmpty(baseChatUrl)) {
				// Both statics are reassigned together because chatUrl would otherwise keep
				// pointing at the previous root.
				baseUrl = baseChatUrl;
				chatUrl = baseUrl + "/chat";
			}
		}
		else {
			String chatRootUrl = config.getString("mraChatRootUrl");
			if(!TextUtils.isEmpty(chatRootUrl)) {
				baseUrl = chatRootUrl;
				chatUrl = baseUrl + "/chat";
			}
		}
		// appId is read only by registerPushTokenRequest, which sends it in the push payload; the
		// default applies when the brand config has no such key.
		if(config.hasKey("mraChatAppId"))
			appId = config.getString("mraChatAppId");
		else
			appId = "app:com.example.chat";
	}

	/**
	 * Reads the stored session each time a request is built, so a session saved by a login is
	 * picked up by the next call; a missing preference sends an empty header rather than none.
	 */
	private void addSessionHeader(Request.Builder builder) {
		SharedPreferences prefs = BaseApplication.getSharedPrefs();
		String session = prefs.getString("appSession", "");
		builder.addHeader("X-Session", session);
	}
	
	/**
	 * The deletion body is {"conversations":[id, ...]}, so null or empty varargs post an empty
	 * array. With retry set, an unauthorized failure triggers one reauthentication and a single
	 * recursive call with retry false, so there is at most one retry.
	 */
	private ChatResult<Boolean> deleteConversationsWithRetry(boolean retry, ChatConversation ...conversations) {
		ChatResult<Boolean> result = new ChatResult<Boolean>();
		try {
			//Build the array.
			JsonArray array = new JsonArray();
			if(conversations != null && conversations.length > 0) {
				for(ChatConversation conversation: conversations) {
					array.add(conversation.getId());
				}
			}
			JsonObject object = new JsonObject();
			object.add("conversations", array);

			InputStream input = executeRequest(chatUrl + "/conversation-delete", object.toString(), HttpMethod.POST);
			// Reached only when executeRequest did not throw, so the local removal below happens
			// only after the server accepted the delete.
			result.setResult(true);

			//Also delete them locally
			ChatService.getInstance().removeConversations(conversations);
		}
		catch(AldeVexException | IOException e) {
			if(retry && e instanceof UnauthorizedException) {
				ChatResult<Boolean> loginResult = reauthenticate();
				// Only a ChatAuthenticationException from login stops the retry. Other login
				// failures, such as I/O errors, still lead to one more attempt, which then reports
				// its own error.
				if(loginResult.hasError() && loginResult.getError() instanceof ChatAuthenticationException) {
					result.setError(loginResult.getError());
				} else
					return this.deleteConversationsWithRetry(false, conversations);
			}
			else {
				result.setError(e);
				e.printStackTrace();
			}
		}
		return result;
	}

	/*
	 * Build and execute the request, returning its response stream.
	 * For GET requests the post body is appended to the url as the query string.
	 * @param url the url
	 * @param postBody the post body, or null for none
	 * @param method the http method
	 * @return
	 * @throws IOException
	 * @throws AldeVexException
	 */
	private InputStream executeRequest(String urlString, String postBody, HttpMethod method) throws IOException, AldeVexException {
		// For GET the body becomes the query string; for example "a=1" on ".../x" gives
		// ".../x?a=1". Other methods keep the URL as given.
		if(method == HttpMethod.GET && !TextUtils.isEmpty(postBody))
			urlString = urlString + "?" + postBody;
		
		URL url = new URL(urlString);
		Request.Builder builder = this.createRequestBuilder(url);
		
		//Add the parameters to the request.
		if(method == HttpMethod.POST) {
			if(!TextUtils.isEmpty(postBody)) {	
				addPostBody(builder, postBody);
			}
			else {
				addPostBody(builder, "");
			}
		}

		Request request = builder.build();
		
		return executeOkHttpRequest(request);
	}

	/**
	 * Keeps the order of property.getImages(), wrapping each string as
	 * {"type":"image/jpg","image":...}.
	 */
	private static JsonArray buildImages(ChatProperty property) {
		JsonArray array = new JsonArray();
		for(String image: property.getImages()) {
			JsonObject wrapper = new JsonObject();
			wrapper.addProperty("type", "image/jpg");
			wrapper.addProperty("image",image);
			array.add(wrapper);
		}
		return array;
	}
	
	/*
	 * Build Chat Property JSON
	 * @param property
	 * @return
	 */
	private static JsonObject buildListingJson(ChatProperty property) {
		// The listing and mls ids are sent with "l:" and "mls:" prefixes and the price as a
		// string; "agent" is left out when it is null.
		JsonObject wrapper = new JsonObject();
		wrapper.addProperty("listing", "l:" + property.getListingId());
		wrapper.addProperty("mls", "mls:" + property.getMlsId());
		wrapper.addProperty("price", "" + property.getPrice());
		wrapper.addProperty("beds", property.getBeds());
		wrapper.addProperty("baths", property.getBaths());
		wrapper.addProperty("square-feet", property.getSquareFeet());
		wrapper.addProperty("city", property.getCity());
		wrapper.addProperty("state", property.getState());
		wrapper.addProperty("address", property.getAddress());
		wrapper.addProperty("shortcode", property.getShortCode());
		if(property.getAgent() != null)
			wrapper.addProperty("agent", property.getAgent());
		return wrapper;
	}

	private static JsonArray buildContentJson(String messageText, ChatProperty property) {
		// The text entry is always first, followed by one entry per image, so a property with two
		// images yields three elements.
		JsonArray array = new JsonArray();
		array.add(buildTextContent(messageText));
		if(property != null)
			array.addAll(buildImages(property));
		return array;
	}
	
	private static JsonObject buildTextContent(String messageText) {
		JsonObject result = new JsonObject();
		
		result.addProperty("type", "text/plain");
		result.addProperty("text", messageText.replaceAll("\"", "\\\""));
		
		return result;
	}
	
	/**
	 * Each address is classified in a fixed order: a valid email, then a valid phone number (sent
	 * formatted as "sms"), and otherwise the raw value as a "profile". Empty varargs yield an
	 * empty array.
	 */
	private static JsonArray buildRecipients(ChatParticipant... participants) {
		JsonArray result = new JsonArray();
		
		for (ChatParticipant participant : participants) {
			JsonObject wrapper = new JsonObject();

			String address = participant.getAddress();
			if (EmailValidator.isValid(address))
				wrapper.addProperty("email", address);
			else if (PhoneUtils.isValidPhone(address, true))
				wrapper.addProperty("sms", PhoneUtils.formatPhone(address));
			else
				wrapper.addProperty("profile", address);

			// The display name is sent only when the participant enables it, the profile is
			// visible and the name is not empty.
			if(participant.isDisplayNameEnabled() && participant.isProfileVisible()) {
				if(!TextUtils.isEmpty(participant.getDisplayName()))
					wrapper.addProperty("displayname", participant.getDisplayName());
			}

			// A "context" object is added when either MLS id is present, and it holds both keys
			// even if one of them is empty.
			if(!TextUtils.isEmpty(participant.getAgentMlsId()) || !TextUtils.isEmpty(participant.getMlsId())) {
				JsonObject context = new JsonObject();
				context.addProperty("agent_mls_id", participant.getAgentMlsId());
				context.addProperty("mls_id", participant.getMlsId());
				wrapper.add("context", context);
			}

			result.add(wrapper);
		}
		return result;
	}
	
	
	/**
	 * A property takes precedence over the share-app flag, so a message with both gets only
	 * "listings". Null means neither applies, and buildMessageJson then omits "tags".
	 */
	private static JsonObject buildTags(ChatMessage message) {
		JsonObject tags = new JsonObject();
		if(message.hasProperty()) {
			JsonArray array = new JsonArray();
			array.add(buildListingJson(message.getProperty()));
			tags.add("listings", array);
			return tags;
		}
		else if(message.isShareAppMessage()) {
			tags.addProperty("invite", true);
			return tags;
		}
		return null;
	}

	/*
	 * Create a new Chat Client.
	 * @return
	 */
	public static ChatClient newInstance() { return new ChatClient(ContentType.JSON); }

	/**
	 * Produces {"content":[...],"recipients":[...],"tags":{...}} as a string; sendMessage posts it
	 * to the message endpoint.
	 */
	public static String buildMessageJson(ChatMessage message, ChatParticipant ...participants){
		JsonObject wrapper = new JsonObject();
		wrapper.add("content", buildContentJson(message.getText(), message.getProperty()));
		wrapper.add("recipients", buildRecipients(participants));

		JsonObject tags = buildTags(message);
		if(tags != null)
			wrapper.add("tags", tags);
		
		return wrapper.toString();
	}
	
	/**
	 * Order here differs from buildRecipients: the phone is checked first, then the email, then
	 * the profile id. Null, hidden or unidentifiable participants return null so callers can skip
	 * them.
	 */
	private Pair<String, String> buildParticipantPair(ChatParticipant p) {
		if (p != null && !p.isHidden()) {
			String phone = p.getPhone();
			if(PhoneUtils.isValidPhone(phone, true)) {
				String sms = PhoneUtils.formatPhone(phone);
				Pair<String, String> pair = new Pair<String, String>("sms", sms);
				return pair;
			}
			else {
				String email = p.getEmail();
				if(EmailValidator.isValid(email)) {
					Pair<String, String> pair = new Pair<String, String>("email", email);
					return pair;
				}
				else {
					String profileId = p.getProfileId();
					if(!TextUtils.isEmpty(profileId)) {
						Pair<String, String> pair = new Pair<String, String>("profile", profileId);
						return pair;
					}
				}				
			}
			
		}
		return null;
	}
	
	/*
	 * Build the participant part of the url for fetching a conversation
	 * @param c
	 * @return
	 */
	private String buildParticipantQuery(ChatConversation c) {
		// Joins a "key=value" pair for every other participant. For example, two others with a
		// phone and an email give "sms=...&email=...". The current user and participants without a
		// pair are skipped, and a null conversation gives "".
		StringBuilder b = new StringBuilder();
		if (c != null) {
			Set<ChatParticipant> set = c.getParticipants();
			ChatParticipant currentUser = ChatService.getInstance().getCurrentParticipant();

			for (ChatParticipant p : set) {
				if (!p.equals(currentUser)) {
					Pair<String, String> pair = buildParticipantPair(p);
					if(pair != null) {
						b.append(pair.first);
						b.append("=");
						b.append(pair.second);
						b.append("&");
					}
				}
			}
			// Each appended pair ends in "&", so whenever any pair was written the last character
			// is that separator and is removed.
			if (b.lastIndexOf("&") != -1)
				b.deleteCharAt(b.length() - 1);
		}
		return b.toString();
	}
	
	/*
	 * Send a login request to the backend. Build the parameters, post them
	 * to the login endpoint, parse the json, returning whether it succeeded.
	 * @param email
	 * @param password
	 * @return
	 */
	private ChatResult<Boolean> login(CharSequence email, CharSequence password) {
		// The result starts as FALSE, so any path that never reads "success" reports failure. With
		// a web login URL configured, the stored phpSessionId is sent instead of credentials.
		// Otherwise email is sent only with a password or when mraPasswordNotRequired is set, and
		// the password only when non-empty.
		ChatResult<Boolean> result = new ChatResult<Boolean>(Boolean.FALSE);
		try {
			Map<String,String> parameters = new HashMap<>();
			BrandConfig config = BrandConfig.getInstance();
			boolean noPassword = config.getBoolean("mraPasswordNotRequired");
			
			//A configured web login url means the web session id is used instead of the credentials.
			String webUserUrl = config.getString("mraWebUserLoginUrl");
			if(!TextUtils.isEmpty(webUserUrl)) {
				SharedPreferences prefs = BaseApplication.getSharedPrefs();
				String sessionId = prefs.getString("phpSessionId", null);	
				Logger.info("Web login, phpSessionId present: %s", sessionId != null);						
				if(sessionId != null)
					parameters.put("phpSessionId", sessionId);
			}
			else {				
				if(!TextUtils.isEmpty(email) && (!TextUtils.isEmpty(password) || noPassword)) {
					parameters.put("email", email.toString());
					if(!TextUtils.isEmpty(password)) {
						parameters.put("password", password.toString());
					}
				}				
			}
			JSONObject json = postJson(chatUrl + "/login", this.encodeParametersWithDefaultType(parameters), new LoginParser()).getJson();
			// When the response carries a script, the error is a ChatAuthenticationException
			// holding the script and "value". The retry paths check for exactly this type to stop
			// retrying.
			OnBoardingAction script = ChatJsonParser.parseScript(json);
			if(script != null) {
				JSONObject value = json.optJSONObject("value");
				ChatAuthenticationException e = new ChatAuthenticationException(script, value);
				result.setError(e);
			}
			
			// handleLoginResponse runs whenever "success" is present, before its value is read. A
			// JSONException thrown there falls to the catch below and leaves the result FALSE.
			if(json != null && json.has("success")) {
				handleLoginResponse(json);
				boolean success = json.getBoolean("success");
				result.setResult(success);
			}
		}
		catch(Exception e) {
			result.setError(e);
		}

		return result;
	}

	
	private ChatResult<ChatMessage> markMessageRead(ChatMessage message, boolean retry) {
		ChatResult<ChatMessage> result = new ChatResult<>();

		// A message without an id is rejected before any request is made.
		if(TextUtils.isEmpty(message.getMessageId())) {
			AldeVexException e = new AldeVexException("No message id was found; cannot set message to read without a valid id!");
			result.setError(e);
			return result;
		}
		
		try {
			executeRequest(chatUrl + "/message/" + message.getMessageId() + "/read", (String) null, HttpMethod.POST);
			// The message is marked read locally only after the server call returned without
			// throwing.
			message.setHasBeenRead(true);
			result.setResult(message);			
		}
		catch(AldeVexException | IOException e) {
			if(retry && e instanceof UnauthorizedException) {
				ChatResult<Boolean> loginResult = reauthenticate();
				return markMessageRead(message, false);
			}
			else			
				result.setError(e);
		}
		
		return result;
	}
	
	/*
	 * After we get a valid response back from the backend we have let the 
	 * chat service we have a current user. He is now logged in and everything is good.
	 * @param json
	 * @throws JSONException
	 */
	private void handleLoginResponse(JSONObject json) throws JSONException {
		// The parsed participant is stored first, then the analytics user type and identity are
		// refreshed.
		ChatService.getInstance().setCurrentParticipant(ChatJsonParser.parseParticipant(json));
		HsAnalytics.updateUserType();
		HsAnalytics.identifySegmentUser();
	}
	
	/*
	 * Execute the send message request, post the json to the backend, parse the result
	 * @param json
	 * @param retry
	 * @return
	 */
	private ChatResult<ChatMessage> sendMessageRequest(String json, boolean retry){
		ChatResult<ChatMessage> result = new ChatResult<ChatMessage>();

		try {
			// MessageParser builds the sent message from the response, and it is marked read
			// before being returned.
			ChatMessage message = postJson(chatUrl + "/message", json, new MessageParser(true));
			message.setHasBeenRead(true);
			result.setResult(message);
		}
		catch(AldeVexException | IOException e) {
			// Retries once with the identical JSON after reauthenticating, passing retry false so
			// the recursion stops there.
			if(retry && e instanceof UnauthorizedException) {
				reauthenticate();
				return this.sendMessageRequest(json, false);
			}
			else {
				result.setError(e);
			}
		}
		
		return result;
	}
	
	private ChatResult<Boolean> registerPushTokenRequest(final String pushToken, HttpMethod method){
		ChatResult<Boolean> result = new ChatResult<>();

		try {
			// The method selects only the endpoint; the request below is always sent as a POST
			// with the same {"push":{"app","platform","token"}} body.
			String url = method == HttpMethod.DELETE ? chatUrl + "/profile/me/address/push/delete" : chatUrl + "/profile/me/address/push";
			JsonObject pushWrapper = new JsonObject();
			pushWrapper.addProperty("app", appId);
			pushWrapper.addProperty("platform", "android");
			pushWrapper.addProperty("token", pushToken);

			JsonObject wrapper = new JsonObject();
			wrapper.add("push", pushWrapper);

			executeRequest(url, wrapper.toString(), HttpMethod.POST);
			result.setResult(true);
		}
		catch(AldeVexException | IOException e) {
			result.setError(e);
		}

		return result;
	}
	
	/*
	 * Delete the messages from the server.
	 * @param conversations
	 * @return
	 */
	public ChatResult<Boolean> deleteConversations(ChatConversation ...conversations) {
		return this.deleteConversationsWithRetry(true, conversations);
	}
	
	/*
	 * Post the json to the passed in url, then parse the result with the passed in ResponseParser
	 * @param url
	 * @param json
	 * @param parser
	 * @return
	 * @throws IOException
	 * @throws AldeVexException
	 */
	protected <T extends BaseModel> T postJson(String url, String json, ResponseParser<T> parser) throws IOException, AldeVexException {
		// The parser consumes the response stream returned by executeRequest.
		InputStream in = executeRequest(url, json, HttpMethod.POST);
		return parser.parse(in);
	}
	
	/*
	 * Get the Json from passed in url, then parse the result with the passed in ResponseParser.
	 * @param url
	 * @param parser
	 * @return
	 * @throws IOException
	 * @throws AldeVexException
	 */
	protected <T extends BaseModel> T getJson(String url, ResponseParser<T> parser) throws IOException, AldeVexException {
		// Passing an empty map makes getStream send no query string.
		InputStream in = getStream(url, new HashMap<String, String>());
		return parser.parse(in);
	}
	
	/*
	 * Get the stream from the backend. Encode the parameters, then execute the get request, returning
	 * the results. 
	 * @param url
	 * @param parameters
	 * @return
	 * @throws IOException
	 * @throws AldeVexException
	 */
	public InputStream getStream(String url, Map<String,String> parameters) throws IOException, AldeVexException {
		String content = null;
		
		// A null or empty map leaves content null, so executeRequest appends no "?".
		if(parameters != null && !parameters.isEmpty())
			content = encodeParameters(parameters, ContentType.FORM_URL_ENCODED);
		
		InputStream result = this.executeRequest(url, content, HttpMethod.GET);
		
		return result;
	}

	public ChatResult<List<ChatConversation>> fetchRecentContacts(){ return fetchRecentContactsWithRetry(true); }

	/**
	 * Adds the session and short-code headers before the superclass headers.
	 */
	@Override
	protected Request.Builder addHeaders(Request.Builder builder) {
		addSessionHeader(builder);
		builder.addHeader("X-App-Short-Code", BrandConfig.getInstance().getString("mraCustomerShortCode"));
		return super.addHeaders(builder);
	}

	public ChatResult<List<ChatConversation>> fetchRecentContactsWithRetry(boolean retry){
		ChatResult<List<ChatConversation>> result = new ChatResult<>();

		try {
			// Unlike fetchConversationsWithRetry, this result is not stored in ChatService.
			ApiTypeResultList<ChatConversation> list = this.getJson(chatUrl + "/contacts/recent", new ContactListParser());
			result.setResult(list.getResultList());
		}
		catch(AldeVexException | IOException e) {
			if(retry && e instanceof UnauthorizedException) {
				ChatResult<Boolean> loginResult = this.reauthenticate();
				if(loginResult.hasError() && loginResult.getError() instanceof ChatAuthenticationException) {
					result.setError(loginResult.getError());
				} else
					return this.fetchRecentContactsWithRetry(false);
			}
			else {
				result.setError(e);
				e.printStackTrace();
			}
		}

		return result;
	}

	public ChatResult<ChatMessage> markRead(ChatMessage message) { return markMessageRead(message, true);}

	/*
	 * Enter the username and password again to try to regain
	 * a valid session from the backend.
	 * @return
	 */
	public ChatResult<Boolean> reauthenticate(){
		// Missing preferences become empty strings, so login then sends no credentials unless the
		// web-login path applies.
		SharedPreferences prefs = BaseApplication.getSharedPrefs();
		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");
		Logger.info("Trying to re-authenticate: %s", username);
		return login(username, password);
	}

	public ChatResult<Boolean> registerPushToken(String pushToken){
		return registerPushTokenRequest(pushToken, HttpMethod.POST);
	}
	
	/*
	 * Call fetchConversations withRetry set to true
	 * @return
	 */
	public ChatResult<List<ChatConversation>> fetchConversations(){
		return this.fetchConversationsWithRetry(true);
	}
	
	/*
	 * Retrieve the list of conversations from the server.
	 * @param retry
	 * @return
	 */
	public ChatResult<List<ChatConversation>> fetchConversationsWithRetry(boolean retry){
		ChatResult<List<ChatConversation>> result = new ChatResult<>();
		
		try {
			ApiTypeResultList<ChatConversation> list = this.getJson(chatUrl + "/conversation/list", new ContactListParser());
			result.setResult(list.getResultList());
			// The fetched list replaces ChatService's conversations as well as being returned.
			ChatService.getInstance().setConversations(list.getResultList());
		}
		catch(AldeVexException | IOException e) {
			if(retry && e instanceof UnauthorizedException) {
				ChatResult<Boolean> loginResult = this.reauthenticate();
				if(loginResult.hasError() && loginResult.getError() instanceof ChatAuthenticationException) {
					result.setError(loginResult.getError());
				} else
					return this.fetchConversationsWithRetry(false);
			}
			else {
				result.setError(e);
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/*
	 * Fetch a new conversation with the given sms number.
	 * @param smsNumber the sms number of the other participant
	 * @param size the number of messages to load
	 * @param retry whether to re-authenticate and try again when unauthorized
	 * @return
	 */
	public ChatResult<ChatConversation> fetchNewConversation(String smsNumber, Integer size, boolean retry) {
		ChatResult<ChatConversation> result = new ChatResult<>();

		try {
			
			// Strips everything but digits and dots; for example "(555) 123-4567" becomes
			// "5551234567".
			String digits = smsNumber.replaceAll("[^\\d.]", "");

			// The parser fills a placeholder conversation, since no existing conversation is
			// passed in.
			ConversationParser parser = new ConversationParser(ChatConversation.getNewConversationPlaceholder(), false);
			result.setResult(getJson(chatUrl + "/conversation?size="+size+"&sms="+digits, parser));
		}
		catch(AldeVexException | IOException e) {
			if(retry && e instanceof UnauthorizedException) {
				ChatResult<Boolean> loginResult = this.reauthenticate();
				if(loginResult.hasError() && loginResult.getError() instanceof ChatAuthenticationException) {
					result.setError(loginResult.getError());
				} else
					return this.fetchNewConversation(smsNumber, size, false);
			}
			else {
				result.setError(e);
				e.printStackTrace();
			}
		}
		
		return result;
	}	

	/*
	 * Load the convesation, specifying which page to load,
	 * by passing the size to the backend with each request.
	 * Validate the result, if 401 response, try to relogin,
	 * then try to load the conversation again with
	 * the retry set to false.
	 * @param c
	 * @param page
	 * @return
	 */
	public ChatResult<ChatConversation> fetchConversation(ChatConversation c, int page) {
		return this.fetchConversationWithRetry(c, page, true);
	}
		
	/*
	 * Validate the chat conversation, and provide the retry flag when unauthorized
	 * happens.
	 * @param c
	 * @param page
	 * @param retry
	 * @return
	 */
	public ChatResult<ChatConversation> fetchConversationWithRetry(ChatConversation c, int page, boolean retry) {
		// Pages hold 25 messages. Page 0 gets the latest messages, and a later page asks for those
		// before the first loaded message's time in milliseconds. For example, id "abc" on page 1
		// with a first message at 1000 gives ".../conversation/abc?size=25&before=1000". Without
		// an id, the other participants go into the query instead.
		ChatResult<ChatConversation> result = new ChatResult<>();
		
		try {
			String url = chatUrl + "/conversation";
			String query = "?size=25";
			if(page > 0)
				query = "?size=25&before=" + c.getFirstMessageTime().getTime();
				
			if(!TextUtils.isEmpty(c.getId()))
				url = url + "/" + c.getId();
			else
				query = query + "&" + buildParticipantQuery(c);
			
			// The false flag matches fetchNewConversation; fetchConversationUpdatesWithRetry
			// passes true.
			ConversationParser parser = new ConversationParser(c, false);
			result.setResult(getJson(url + query, parser));
		}
		catch(AldeVexException | IOException e) {
			if(retry && e instanceof UnauthorizedException) {
				ChatResult<Boolean> loginResult = this.reauthenticate();
				if(loginResult.hasError() && loginResult.getError() instanceof ChatAuthenticationException) {
					result.setError(loginResult.getError());
				} else
					return this.fetchConversationWithRetry(c, page, false);
			}
			else {
				result.setError(e);
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Entries with an empty key or value are skipped, and the rest are trimmed. The request goes
	 * to a separate analytics host through the same executeRequest headers, and it is never
	 * retried.
	 */
	public ChatResult<Boolean> trackEvent(String eventName, Map<String, String> parameters) {
		ChatResult<Boolean> result = new ChatResult<>();
		
		try {
			JsonObject wrapper = new JsonObject();
			wrapper.addProperty("event", eventName);
			
			JsonObject paramWrapper = new JsonObject();
			//Now add the rest of the parameters.
			for(Map.Entry<String, String> entry: parameters.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					paramWrapper.addProperty(entry.getKey().trim(), entry.getValue().trim());
				}
			}
			
			wrapper.add("parameters", paramWrapper);
			executeRequest("https://analytics.service.example" + analyticsPath, wrapper.toString(), HttpMethod.POST);
			result.setResult(true);
		}
		catch(AldeVexException | IOException e) {
			result.setError(e);
		}
		
		return result;
	}
	
	/*
	 * Build the send message request, then execute the send, but set retry to true, it 
	 * will try to reauthenticate when 401 is produced from server.
	 * @param message
	 * @param participant
	 * @return
	 */
	public ChatResult<ChatMessage> sendMessage(ChatMessage message, ChatParticipant ...participant ){	
		// Builds the payload once, so a retry after reauthentication resends the identical JSON.
		String json = buildMessageJson(message, participant);
		Logger.info("Json: " + json);
		return this.sendMessageRequest(json, true);
	}

	/**
	 * Runs one onboarding step and recurses on retryable failures. The count starts at the
	 * caller's value and stops once it exceeds 5, so a call starting at 0 makes at most six
	 * attempts. A null uri defaults to "/profile", and that resolved path is passed to retries.
	 */
	public ChatResult<OnBoardingResult> sendOnBoardingRequest(final String uri,
															  final HttpMethod method,
															  final JsonElement data,
															  boolean firstTime,
															  OnBoardingAction script,
															  int failureCount,
															  String username,
															  String password){
		ChatResult<OnBoardingResult> result = new ChatResult<OnBoardingResult>();

		if(failureCount > 5){
			result.setError(new AldeVexException(BaseApplication.getAppResources().getString(R.string.error_server_code_1)));
			return result;
		}

		// Fails fast without a network, before any request or failure count change.
		if(!NetworkUtils.isNetworkAvailable()){
			result.setError(new NoNetworkException(BaseApplication.getAppResources().getString(R.string.no_internet_connection)));
			return result;
		}

		boolean wantsRetry = false;
		String intent = uri == null ? "/profile": uri;

		try {
			URL url;

			// For GET the query comes from encodeParameters with null parameters.
			if (method.equals(HttpMethod.GET)) {
				String query = encodeParameters(null, ContentType.FORM_URL_ENCODED);
				url = new URL(chatUrl + intent + "?" + query);
			}
			else
				url = new URL(chatUrl + intent);

			Request.Builder builder = createRequestBuilder(url);
			JSONObject json = null;

			int code = 0;
			Response httpResponse = null;
			try {
				switch (method) {
					case POST:
					case DELETE:
						// POST and DELETE get a body only when data is a JSON object; other
						// elements are sent with no body.
						if (data != null && data.isJsonObject()) {
							addPostBody(builder, data.toString());
						}
						break;
					default:
						break;
				}

				Request request = builder.build();

				// The call is executed directly rather than through executeOkHttpRequest, so the
				// status code remains available to the catch below.
				httpResponse = FirebasePerfOkHttpClient.execute(getOkHttpClient().newCall(request));
				code = httpResponse.code();

				// The status check is only recorded here; the body is still parsed for bad
				// responses, because their JSON can carry a script to follow.
				boolean badResponse = !checkResponse(httpResponse);
				
				ResponseBody body = httpResponse.body();
				if(body == null) {
					result.setResult(null);
				}
				else {
					InputStream responseStream = HttpUtils.bufferStream(body.byteStream());
					Logger.info("Response Url: " + url.toString() + " (" + code + ")");
					json = ResponseParser.parseJson(responseStream);

					if(json != null) {
						// Cookies are stored only when the body parsed as JSON.
						storeCookies(httpResponse);

						if(intent.contains("/login") && json.has("success")) {
							// A login response that cannot be read does not stop the flow.
							try {
								handleLoginResponse(json);
							}
							catch(JSONException ignored) {
							}
						}

						if(intent.contains("/profile")) {
							// getJSONObject throws when "value" is missing, and that JSONException
							// reaches the outer catch as this call's error.
							JSONObject profile = json.getJSONObject("value");
							ChatJsonParser.saveSessionFromJson(profile);
						}
						else if(intent.contains("/login") && json.has("value")) {
							JSONObject auth = json.getJSONObject("value");
							ChatJsonParser.saveSessionFromJson(auth);
						}

						// On success, "value" is converted from org.json to Gson by re-parsing its
						// text, or becomes an empty object. On the first call the next action is
						// the given script, or a terminator when none is given, chained after any
						// script in the response. Later calls return no action.
						if(!badResponse) {
							JsonElement value = null;
							if(json.has("value")) {
								JSONObject jValue = json.getJSONObject("value");
								value = JsonParser.parseString(jValue.toString());
							}
							else {
								value = new JsonObject();
							}

							OnBoardingAction nextAction;
							if(firstTime) {
								nextAction = script;
								if(nextAction == null) {
									nextAction = new OnBoardingTerminator();
								}
							} else {
								nextAction = null;
							}
							OnBoardingAction action = nextAction == null ? null : ChatJsonParser.parseScriptThen(json, nextAction);
							result.setResult(new OnBoardingResult(action, value, false));
						}
						else {
							// A failed response that still yields an action is returned with the
							// flag true and a cleared error. Otherwise the error is built from the
							// JSON.
							if(script == null)
								script = new OnBoardingTerminator();
							OnBoardingAction action = ChatJsonParser.parseScriptThen(json, script);
							if(action != null) {
								JsonElement value = null;
								if(json.has("value")) {
									JSONObject jValue = json.getJSONObject("value");
									value = JsonParser.parseString(jValue.toString());
								}
								else {
									value = new JsonObject();
								}

								result.setResult(new OnBoardingResult(action, value, true));
								result.setError(null);
							}
							else {
								result.setError(ChatJsonParser.toErrorException(json));
								if(result.getError() != null) {
									Logger.error(result.getError());
								}
							}
						}
					}
				}
			}
			catch(EOFException e){
				// An EOFException always triggers another attempt, bounded by the failure count.
				wantsRetry = true;
				Logger.error(e);
			}
			catch (AldeVexException | IOException e) {
				// Code stays 0 when the request threw before a response. A 401 logs in with the
				// supplied credentials and retries. A 422 leaves the error unset.
				if(code == 401) {
					wantsRetry = true;
					this.login(username, password);
				}

				if (code != 422) {
					result.setError(e);
				}
				Logger.error(e);
			}
		}
		catch(IOException | JSONException e){
			result.setError(e);
			Logger.error(e);
		}

		// On retry, this attempt's result is discarded and only the recursive call's result is
		// returned.
		if (wantsRetry) {
			Logger.info("Increasing failure count to " + (failureCount + 1) + ". Retrying...");
			return sendOnBoardingRequest(
					intent,
					method,
					data,
					firstTime,
					script,
					failureCount + 1,
					username,
					password
			);
		}
		else
			return result;
	}

	public ChatResult<Boolean> unregisterPushToken(String pushToken){
		return registerPushTokenRequest(pushToken, HttpMethod.DELETE);
	}
	
	public ChatResult<ChatConversation> fetchConversationUpdates(ChatConversation c) {
		return this.fetchConversationUpdatesWithRetry(c, true);
	}
	
	public ChatResult<ChatConversation> fetchConversationUpdatesWithRetry(ChatConversation c, boolean retry) {
		ChatResult<ChatConversation> result = new ChatResult<>();
		
		try {
			String url = chatUrl + "/conversation";
			// Asks for messages after the last-read time in milliseconds; for example, a
			// lastMessageReadAt of 5000 gives "?after=5000".
			String query = "?after=" + c.getLastMessageReadAt().getTime();

			if(!TextUtils.isEmpty(c.getId())) {
				url = url + "/" + c.getId();
			} else {
				query = query + "&" + buildParticipantQuery(c);
			}
			
			// The true flag tells the parser these are updates for c rather than a page.
			ConversationParser parser = new ConversationParser(c, true);
			result.setResult(getJson(url + query, parser));
		}
		catch(AldeVexException | IOException e) {
			if(retry && e instanceof UnauthorizedException) {
				ChatResult<Boolean> loginResult = this.reauthenticate();
				if(loginResult.hasError() && loginResult.getError() instanceof ChatAuthenticationException) {
					result.setError(loginResult.getError());
				} else
					return this.fetchConversationUpdatesWithRetry(c, false);
			}
			else {
				result.setError(e);
			}
		}
		
		return result;
	}

	/**
	 * Posts {"token":...} to the verify endpoint. There is no reauthentication retry, so an
	 * unauthorized failure is returned as the error.
	 */
	public ChatResult<Boolean> verifyPushAddress(String token) {
		ChatResult<Boolean> result = new ChatResult<>();

		try {

			JsonObject wrapper = new JsonObject();
			wrapper.addProperty("token", token);

			executeRequest(chatUrl + "/profile/me/address/verify", wrapper.toString(), HttpMethod.POST);
			result.setResult(true);
		}
		catch(AldeVexException | IOException e) {
			e.printStackTrace();
			result.setError(e);
		}

		return result;
	}
}
