/*
 * Presents a share prompt with two choices: open the chat screen in share mode, or fetch share
 * options for the current agent and post them through ShareUtil. The title, message and photo
 * depend on whether the user has the agent role, and the consumer title comes from runtime config
 * as LiveData. onCreate reads the agent id and name from shared preferences. The post button uses
 * them to build a ShareRequest whose callback shares and then dismisses the fragment, and onStop
 * passes that request to TaskUtils.cancelTask. Both buttons close the prompt by removing the
 * fragment by its TAG.
 */
package com.aldevex.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.agent2.AgentBranding;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.activities.ChatContainerActivity;
import com.aldevex.models.ShareOptions;
import com.aldevex.util.RuntimeConfigUtil;
import com.aldevex.util.ShareUtil;
import com.aldevex.widgets.ProgressButton;
import com.aldevex.widgets.WebImage;

import tasks.ShareRequest;
import tasks.TaskUtils;

/**
 * A simple {@link BaseDialogFragment} subclass.
 * Use the {@link ShareAppFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShareAppFragment extends BaseDialogFragment {
    public static final String TAG = ShareAppFragment.class.getSimpleName();
    
    protected String agentId;
    
    protected String agentName;
    
    protected String agentPhotoUrl;
    
    protected ShareRequest shareRequest;
    
    public static ShareAppFragment newInstance(String shareThisAppSource) {
        ShareAppFragment fragment = new ShareAppFragment();
        
        // handle arguments here
        Bundle args = new Bundle();
        // Stores the share source under "source" in the arguments.
        args.putString("source", shareThisAppSource);

        fragment.setArguments(args);
        return fragment;
    }
    
    protected void dismissFragment(){
        // Removes by TAG only while the fragment is added, so a callback arriving after it is gone
        // does nothing. This relies on the fragment having been added under TAG.
        if(isAdded()) {
            FragmentUtils.removeByTag(getFragmentManager(), TAG);
        }
    }

    @Override
    public boolean isBackPressDismissible() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chat_share_app_desc, container, false);
        if(view != null){
            boolean isAgent = AgentBranding.isAgentRole();
            TextView title = view.findViewById(android.R.id.title);
            TextView msg = view.findViewById(android.R.id.message);
            if(isAgent){
                title.setText(R.string.share_app_desc_title_agent);
            } else {
                // Observed with this fragment as lifecycle owner, so the title follows config
                // updates only while the fragment is active and the observer is dropped when it is
                // destroyed.
                RuntimeConfigUtil.INSTANCE
                        .getStringLiveData(R.string.share_app_desc_title_consumer)
                        .observe(this, title::setText);
            }
            msg.setText(isAgent ? R.string.share_app_selector_desc_agent : R.string.share_app_selector_desc_consumer);

            WebImage icon = view.findViewById(android.R.id.icon);
            if(icon != null) {
                String agentPhoto = BaseApplication.getSharedPrefs().getString("agentPhoto", "");
                // The photo is shown only for agents with a non-empty stored "agentPhoto";
                // consumers, and agents without one, get the icon hidden.
                if (!TextUtils.isEmpty(agentPhoto) && isAgent) {
                    icon.loadImage(agentPhoto);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }

            Button shareBtn = view.findViewById(R.id.btn_share_homespotter);
            shareBtn.setTypeface(shareBtn.getTypeface(), Typeface.BOLD);
            shareBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (getActivity() != null)
                    {
                        Intent chatActivity = new Intent(getActivity(), ChatContainerActivity.class);
                        chatActivity.putExtra("isShareThisApp", true);
                        chatActivity.putExtra("shareAppSource", "menu");
                        // Started through the activity, so any result is delivered to the activity
                        // rather than to this fragment.
                        getActivity().startActivityForResult(chatActivity, 101);
                    }
                    // The prompt is dismissed even when no activity was available to start the
                    // chat.
                    dismissFragment();
                }
            });

            final ProgressButton postBtn = view.findViewById(R.id.btn_post_online);
            postBtn.setTextTypeface(null, Typeface.BOLD);
            postBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // When TaskUtils.cancelTask reports true for the existing request, the click
                    // is ignored and no second request is built.
                    if(TaskUtils.cancelTask(shareRequest, false)) return;
                    shareRequest = new ShareRequest(agentId, new ShareRequest.Callback() {
                        @Override
                        public void onOptionsReceived(ShareOptions options) {
                            Context context = getContext();
                            ShareUtil.shareApp(context, options, agentId, agentName, agentPhotoUrl);
                            postBtn.setIsLoading(false);
                            dismissFragment();
                        }
                    });

                    // The button switches to loading text only when shareOrRunTask returns false;
                    // the callback above turns loading off before dismissing.
                    if(!ShareUtil.shareOrRunTask(getContext(), agentId, agentName, null, shareRequest)) {
                        postBtn.setIsLoading(true);
                        postBtn.setText(getStringOrNull(R.string.loading));
                    }
                }
            });
        }
        return view;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getAlertDialogId() {
        return -9999;
    }

    @Override
    public int getDialogId() {
        return R.id.user_account_fragment_container;
    }

    @Override
    public int getToolbarTitle() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = BaseApplication.getSharedPrefs();
        // agentId is null when no agent is stored, and it is passed as-is to ShareRequest and
        // ShareUtil.
        agentId = prefs.getString("agentId", null);
        agentName = prefs.getString("agentName", "");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes true here, unlike the click guard, which passes false for the same request.
        TaskUtils.cancelTask(shareRequest, true);
    }
}
