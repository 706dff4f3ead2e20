/*
 * Logs in by sending username and password to the verify-login URL from BrandConfig and reading
 * the JSON reply. The same JSON is parsed twice: once as Login, whose success status loads
 * favorites and hidden listings into SessionHelper, and once as AgentInfo, which is returned.
 * authenticate then accepts the AgentInfo only when its own status is "success" and otherwise
 * throws AldeVexException.
 */
package auth;

import android.text.TextUtils;

import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.HttpUtils;
import com.aldevex.mappers.LoginMapper;
import com.aldevex.models.AgentInfo;
import com.aldevex.models.Login;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.brand.BrandConfig;
import app.listings.SessionHelper;
import logging.Logger;
import parsers.AgentInfoMapper;

public class LoginAuthenticator
{
    public LoginAuthenticator() {}

    protected AgentInfo verifyLogin(String username, String password) throws IOException, AldeVexException
    {
        BrandConfig config = BrandConfig.getInstance();
        String baseUrl = config.getString("mraVerifyLoginUrl");
        Map<String, String> params = new HashMap<String, String>();
        // If either value is empty, neither is sent, but the request is still made with an empty
        // parameter map.
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
        {
            params.put("username", username);
            params.put("password", password);
        }
        InputStream stream = BaseHttpService.create().executeRequest(baseUrl, params);
        String json = HttpUtils.readStream(stream);

        LoginMapper mapper = new LoginMapper();
        Login response = mapper.parse(json);
        // Session data is loaded only from a parsed Login with status "success"; a null parse
        // skips it without an error.
        if(response != null)
        {
            if("success".equals(response.getStatus()))
            {
                SessionHelper.loadFavorites(response);
                SessionHelper.loadHiddenListings(response);
            }
        }

        AgentInfoMapper infoMapper = new AgentInfoMapper();
        AgentInfo info = infoMapper.parse(json);

        // Keep the user name for accounts on this domain
        if(username != null && username.contains("@brokerage.example"))
        {
            info.setUsername(username);
        }

        return info;
    }

    public AgentInfo authenticate(String username, String password) throws AldeVexException, IOException
    {
        Logger.log("Authenticating user now...");
        AgentInfo info = verifyLogin(username, password);

        // Success is judged from the AgentInfo status, not the Login status, so session data may
        // already be loaded when this still throws.
        if("success".equals(info.getStatus()))
        {
            if(username != null && username.contains("@brokerage.example"))
            {
                info.setUsername(username);
            }
        }
        else
        {
            String msg = info.getErrorMessage();
            // An empty or missing server message falls back to a fixed generic text, so the
            // exception always carries a message.
            if(TextUtils.isEmpty(msg))
            {
                msg = "There was an error while attempting to authenticate your account.";
            }
            throw new AldeVexException(msg);
        }
        return info;
    }
}
