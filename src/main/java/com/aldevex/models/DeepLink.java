/*
 * Parses a deep-link string into a path type and a map of query parameters, and can also build a
 * listing-detail link from a chat property. A link is URL-decoded first. The text between "://"
 * (or the start) and the first "?" then picks the PathType, and the query string is split into
 * key/value pairs. The link and path-type constructors take the scheme from the app's string
 * resources, not from the link. As a Parcelable it writes the scheme, the path type name and each
 * parameter pair.
 */
package com.aldevex.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.chat.models.ChatProperty;

import java.util.HashMap;
import java.util.Map;

public class DeepLink implements Parcelable {

    private final String scheme;
    private final PathType pathType;
    private final Map<String,String> params;

    public DeepLink(Uri deepLink) {
        this(deepLink.toString());
    }

    public DeepLink(String deepLink) {
        deepLink = Uri.decode(deepLink);
        scheme = BaseApplication.getAppResources().getString(R.string.deep_link_scheme);
        pathType = parsePathType(deepLink);
        params = parseParams(deepLink);
    }

    private DeepLink(PathType pathType) {
        scheme = BaseApplication.getAppResources().getString(R.string.deep_link_scheme);
        this.pathType = pathType;
        params = new HashMap<>();
    }

    private PathType parsePathType(String deepLink) {
        int schemePos = deepLink.indexOf("://");
        int pathPos = schemePos == -1 ? 0 : schemePos + 3;
        int paramPos = deepLink.indexOf("?");
        String path = deepLink.substring(
                pathPos,
                paramPos == -1 ? deepLink.length() : paramPos);
        // Matching is exact and case-sensitive, so an unknown path or one with a trailing slash
        // yields a null path type.
        return PathType.getTypeFromPath(path);
    }

    private Map<String,String> parseParams(String deepLink) {
        Map<String,String> params = new HashMap<>();
        // Without a '?' this starts at 0 and parses the whole link
        int paramsPos = deepLink.indexOf("?") + 1;
        if (paramsPos > -1 && paramsPos < deepLink.length()) {
            String[] paramStrings = deepLink.substring(paramsPos).split("&");
            if (paramStrings.length > 0) {
                String[] keyValue;
                for (String param : paramStrings) {
                    // Only parts that split into exactly two pieces are kept, so "a=", "a" and
                    // "a=b=c" are dropped. A repeated key keeps its last value.
                    keyValue = param.split("=");
                    if (keyValue.length == 2) {
                        params.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        }
        return params;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public PathType getPathType() {
        return pathType;
    }

    public enum PathType {
        ChatConversation("chat/conversation"),
        ChatMessage("chat/message"),
        Launch("launch"),
        ListingDetail("listing/detail"),
        ListingSearch("listing/search"),
        Map("map"),
        Menu("menu"),
        ShareApp("menu/shareapp"),
        Tutorial("tutorial");


        final String path;

        PathType(String path) {
            this.path = path;
        }

        /**
         * Returns null when no constant's path equals the given text. "menu" and "menu/shareapp"
         * are separate entries.
         */
        static PathType getTypeFromPath(String path) {
            for (PathType type : PathType.values()) {
                if (type.path.equals(path)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Evaluates to "listing/detail?mls_num=", the start of a listing-detail link before its
     * number.
     */
    public static final String listingDetailPrefix = PathType.ListingDetail.path + "?mls_num=";

    /**
     * Always puts mls_num. It adds mls_id only when it is not -1, and short_code and agent_id only
     * when non-empty. An agent ID of "a:123" becomes "123".
     */
    public static DeepLink fromChatProperty(ChatProperty cp) {
        DeepLink link = new DeepLink(PathType.ListingDetail);
        link.putParam("mls_num", cp.getMlsNumber());
        if (cp.getMlsId() != -1)
            link.putParam("mls_id", "" + cp.getMlsId());
        if (!TextUtils.isEmpty(cp.getShortCode()))
            link.putParam("short_code", cp.getShortCode());
        if (!TextUtils.isEmpty(cp.getAgentId()))
            link.putParam("agent_id", cp.getAgentId().replaceFirst("a:", ""));
        return link;
    }

    /*
    *
    * Parcelable Implementation
    *
    * */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.scheme);
        // Written by constant name, or null when no path matched. The reader converts the name
        // back with valueOf, which throws for a name that is not a constant.
        dest.writeString(this.pathType == null ? null : this.pathType.name());
        // The count comes first so the Parcel constructor knows how many key/value string pairs
        // follow.
        dest.writeInt(this.params.size());
        for(Map.Entry<String, String> entry : this.params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    protected DeepLink(Parcel in) {
        this.scheme = in.readString();
        String tmpPathType = in.readString();
        this.pathType = tmpPathType == null ? null : PathType.valueOf(tmpPathType);
        this.params = new HashMap<>();
        int paramsSize = in.readInt();
        for(int i = 0; i < paramsSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.params.put(key, value);
        }
    }

    public static final Parcelable.Creator<DeepLink> CREATOR = new Parcelable.Creator<DeepLink>() {
        public DeepLink createFromParcel(Parcel source) {
            return new DeepLink(source);
        }

        public DeepLink[] newArray(int size) {
            return new DeepLink[size];
        }
    };
}
