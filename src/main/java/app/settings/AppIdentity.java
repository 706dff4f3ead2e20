/*
 * Bundles identifying values into public final fields that the constructor sets once: a base
 * config URL, app id and version, build, installation id, device model, OS release, OS version
 * code and an InstallIdProvider. The class has no methods.
 */
package app.settings;

import com.google.firebase.crashlytics.internal.common.InstallIdProvider;

public class AppIdentity {

    /**
     * Arguments map in order. buildNumber is stored in appBuild and release in osName.
     */
    public AppIdentity(String baseConfigUrl, String appId, String appVersion, String buildNumber, String installId, InstallIdProvider platformInfo, String deviceModel, String release, int osVersionCode)
    {
        this.baseConfigUrl = baseConfigUrl;
        this.appId = appId;
        this.appVersion = appVersion;
        this.appBuild = buildNumber;
        this.installationId = installId;
        this.platformInfo = platformInfo;
        this.deviceModel = deviceModel;
        this.osName = release;
        this.osVersionCode = osVersionCode;
    }

    public final String baseConfigUrl;
    public final String appId;
    public final String appVersion;
    public final String appBuild;
    public final String installationId;
    public final InstallIdProvider platformInfo;
    public final String deviceModel;
    public final String osName;
    public final int osVersionCode;
}
