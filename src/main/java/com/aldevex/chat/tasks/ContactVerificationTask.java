/*
 * Checks each chat participant's full name against the namecheck endpoint on a background thread
 * and collects the results. One GET request is sent per participant, one after another.
 * ContactVerificationParser turns each response into a ContactVerification through Gson. The
 * finished list goes to the callback on the main thread unless the task was cancelled.
 */
package com.aldevex.chat.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldevex.BaseApplication;
import com.aldevex.apis.MraApi;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.chat.models.ContactVerification;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactVerificationTask extends AsyncTask<Void, Void, List<ContactVerification>>
{
    /**
     * Evaluated once when the class is initialised, using the base URL known at that time.
     */
    private static final String NAME_CHECK_URL = BaseApplication.getBaseMraUrl() + "/info/namecheck";

    private Collection<ChatParticipant> participants;
    private ContactVerificationCallback callback;

    public ContactVerificationTask(Collection<ChatParticipant> participants, ContactVerificationCallback callback)
    {
        this.participants = participants;
        this.callback = callback;
    }

    @Override
    protected List<ContactVerification> doInBackground(Void... voids)
    {
        List<ContactVerification> verifications = new ArrayList<>();
        ContactVerification cv;

        // Participants are queried one at a time. A participant whose request throws IOException
        // or AldeVexException, or whose response parses to null, adds nothing, so the list can be
        // shorter than the input; for example, three participants with one failure give two
        // entries.
        for(ChatParticipant participant : participants)
        {
            Map<String, String> params = new HashMap<>();
            params.put("full_name", participant.getFullName());

            try
            {
                cv = BaseHttpService.create()
                        .getWithParams(NAME_CHECK_URL, params, new ContactVerificationParser());
                if(cv != null)
                    verifications.add(cv);
            }
            catch(IOException | AldeVexException e)
            { }
        }

        return verifications;
    }

    @Override
    protected void onPostExecute(List<ContactVerification> verifications)
    {
        // Skips delivery when the task was cancelled or when no callback was supplied.
        if(!isCancelled() && callback != null)
            callback.onVerificationsLoaded(verifications);
    }

    class ContactVerificationParser implements ResponseParser<ContactVerification>
    {
        @Override
        public ContactVerification parse(InputStream inputStream) throws IOException, AldeVexException
        {
            String responseString = MraApi.readStreamToString(inputStream);
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(responseString, ContactVerification.class);
        }
    }

    public interface ContactVerificationCallback
    {
        void onVerificationsLoaded(List<ContactVerification> verifications);
    }
}
