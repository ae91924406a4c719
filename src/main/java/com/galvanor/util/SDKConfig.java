/*
 * Holds the SDK's process-wide settings: the backend environment, the release target that governs
 * logging, the app version code and the content provider authority. The first getInstance call
 * creates the one instance. Its constructor takes the environment and release target either from
 * persisted overrides, when NativeIntegration reports overrides enabled, or from fixed
 * PROD/RELEASE values, and then reads the package info. The three URL getters map the environment
 * name to a REST v2 base, a thrift endpoint and a secure web host. Each getter caches its result
 * until setEnvironment or setCustomEnvironmentServers clears the caches. Override setters write
 * through PreferenceUtil before applying the value, so a later construction reads them back.
 */
package com.galvanor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.galvanor.NativeIntegration;

public class SDKConfig {
    public static final String CONFIG_ENVIRONMENT_QA="QA";
    public static final String CONFIG_ENVIRONMENT_STAGING="STAGING";
    public static final String CONFIG_ENVIRONMENT_PROD="PROD";
    public static final String CONFIG_ENVIRONMENT_DEMO="DEMO";
    public static final String CONFIG_ENVIRONMENT_CUSTOM="CUSTOM";

    /**
     * Internal codes that lookupEnvironment returns and the URL getters switch on; callers pass
     * the public string names above.
     */
    private static final int SDK_ENVIRONMENT_QA=1;
    private static final int SDK_ENVIRONMENT_STAGING=2;
    private static final int SDK_ENVIRONMENT_PROD=3;
    private static final int SDK_ENVIRONMENT_DEMO=4;
    private static final int SDK_ENVIRONMENT_CUSTOM=5;

    private static final String V2_PROD_BASE_URL = "https://api.example/api/v2/";
    private static final String V2_QA_BASE_URL = "http://qa1.api.example/api/v2/";
    private static final String V2_STG_BASE_URL = "http://staging.api.example/api/v2/";
    private static final String V2_DEMO_BASE_URL = "http://demo.api.example/api/v2/";
    private static final String V2_CUSTOM_BASE_URL_FORMAT="%s/api/v2/";

    private static final String THRIFT_PROD_URL = "https://api.example/thrift";
    private static final String THRIFT_QA_URL = "http://qa2.api.example/thrift";
    private static final String THRIFT_STG_URL = "http://staging.api.example/thrift";
    private static final String THRIFT_DEMO_URL = "http://demo.api.example/thrift";
    private static final String THRIFT_CUSTOM_URL_FORMAT="%s/thrift";

    private static final String SECURE_WEBHOST_PROD_URL = "https://secure.example";
    private static final String SECURE_WEBHOST_QA_URL = "https://qa.secure.example";
    private static final String SECURE_WEBHOST_STG_URL = "https://staging.secure.example";
    private static final String SECURE_WEBHOST_DEMO_URL = "https://demo.secure.example";
    private static final String SECURE_WEBHOST_CUSTOM_URL_FORMAT="%s";

    private static final String OVERRIDE_RELEASE_TARGET = "override_release_target";
    public static final String RELEASE_TARGET_DEBUG = "DEBUG";
    public static final String RELEASE_TARGET_RELEASE = "RELEASE";

    /**
     * Codes produced by lookupReleaseTarget; only the RELEASE code is tested in setReleaseTarget.
     */
    private static final int SDK_RELEASE_TARGET_DEBUG = 0;
    private static final int SDK_RELEASE_TARGET_RELEASE = 1;

    /**
     * Fallbacks returned by the override getters when no override has been stored.
     */
    private static final String CURRENT_RELEASE_TARGET = "RELEASE";
    private static final String CURRENT_ENVIRONMENT = "PROD";

    private static final String OVERRIDE_ENVIRONMENT = "override_environment";

    /**
     * mEnvironment keeps the caller's string as given; case and unknown names are resolved only
     * when a URL is computed.
     */
    private String mEnvironment;
    private String mReleaseTarget;
    private static SDKConfig mInstance;
    /**
     * Lazy URL caches; null means the next getter call recomputes the URL from mEnvironment.
     */
    private String mBaseV2URL;
    private String mBaseThriftURL;
    private String mSecureWebhostURL;
    private String mCustomServer;
    private String mCustomSecureWebHost;
    private Context mContext;

    private String mAppVersion;
    private String mAuthority;

    private static final String DEFAULT_AUTHORITY = "com.galvanor.provider";
    private static final String GALVANOR_CONTENT_PROVIDER = "com.galvanor.provider.GalvaNorContentProvider";
    private static final String SEND_EXCEPTION_REPORT_TO_DEV = "send_exception_report_to_dev";

    /**
     * Creates the shared instance on the first call; the Context passed then is kept for all later
     * preference access, and Contexts passed on later calls are ignored.
     */
    public static SDKConfig getInstance(Context ctx){
        if (mInstance ==null)
            mInstance = new SDKConfig(ctx);
        return mInstance;
    }

    private SDKConfig(Context ctx){
        mContext = ctx;

        // Environment is set before release target because setReleaseTarget logs the current
        // environment when it enables debug logging.
        if(NativeIntegration.isGalvaNorConfigOverrideEnabled(ctx)){
            setEnvironment(getOverrideEnvironment());
            setReleaseTarget(getOverrideReleaseTarget());
        }
        else{
            setEnvironment(CONFIG_ENVIRONMENT_PROD);
            setReleaseTarget(RELEASE_TARGET_RELEASE);
        }

        // These defaults hold if the package lookup fails: the authority stays the default and the
        // version code stays 1.
        mAuthority = DEFAULT_AUTHORITY;
        int versionCode = 1;
        PackageManager packageManager;
        try {
            packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS);
            versionCode = packageInfo.versionCode;
            // Any provider whose class name starts with the known provider class replaces the
            // authority, so with several matches the last one listed wins. If the package declares
            // no providers the array is null and the loop throws; the catch then keeps the default
            // authority, while versionCode has already been read.
            for (ProviderInfo pi : packageInfo.providers) {
                if (pi.name.startsWith(GALVANOR_CONTENT_PROVIDER)) {
                    // we have discovered it
                    mAuthority = pi.authority;
                }

            }
        }catch(Exception ex){
        }
        // Exposed as a decimal string, e.g. version code 42 becomes "42".
        mAppVersion= String.valueOf(versionCode);
    }

    public String getCurrentEnv(){
        return mEnvironment;
    }

    public String getCurrentReleaseTarget(){
        return mReleaseTarget;
    }

    public String getBaseURL(){
        // Computed only on the first call after construction or a reset; e.g. environment
        // "staging" maps case-insensitively to STAGING and caches the staging v2 URL.
        if(mBaseV2URL==null){
            int env = lookupEnvironment(mEnvironment);
            switch(env){
                case SDK_ENVIRONMENT_QA:
                    mBaseV2URL =V2_QA_BASE_URL;
                    break;
                case SDK_ENVIRONMENT_PROD:
                    mBaseV2URL = V2_PROD_BASE_URL;
                    break;
                case SDK_ENVIRONMENT_STAGING:
                    mBaseV2URL = V2_STG_BASE_URL;
                    break;
                case SDK_ENVIRONMENT_DEMO:
                    mBaseV2URL = V2_DEMO_BASE_URL;
                    break;
                case SDK_ENVIRONMENT_CUSTOM:
                    // For CUSTOM, the server recorded by setCustomEnvironmentServers is spliced
                    // into the format.
                    mBaseV2URL = String.format(V2_CUSTOM_BASE_URL_FORMAT,mCustomServer);
                    break;
                default:
                    mBaseV2URL = V2_PROD_BASE_URL;
            }
        }
        return mBaseV2URL;
    }

    public String getThriftURL(){
        // Same lazy scheme as getBaseURL with the same environment lookup; only the thrift cache
        // is filled here.
        if(mBaseThriftURL==null){
            int env = lookupEnvironment(mEnvironment);
            switch(env){
                case SDK_ENVIRONMENT_QA:
                    mBaseThriftURL =THRIFT_QA_URL;
                    break;
                case SDK_ENVIRONMENT_PROD:
                    mBaseThriftURL = THRIFT_PROD_URL;
                    break;
                case SDK_ENVIRONMENT_STAGING:
                    mBaseThriftURL = THRIFT_STG_URL;
                    break;
                case SDK_ENVIRONMENT_DEMO:
                    mBaseThriftURL = THRIFT_DEMO_URL;
                    break;
                case SDK_ENVIRONMENT_CUSTOM:
                    mBaseThriftURL = String.format(THRIFT_CUSTOM_URL_FORMAT,mCustomServer);
                    break;
                default:
                    mBaseThriftURL = THRIFT_PROD_URL;
            }
        }
        return mBaseThriftURL;
    }

    public String getSecureWebhost(){
        // Same lazy scheme; the CUSTOM case uses the separate secure web host rather than the
        // custom server.
        if(mSecureWebhostURL==null){
            int env = lookupEnvironment(mEnvironment);
            switch(env){
                case SDK_ENVIRONMENT_QA:
                    mSecureWebhostURL =SECURE_WEBHOST_QA_URL;
                    break;
                case SDK_ENVIRONMENT_PROD:
                    mSecureWebhostURL = SECURE_WEBHOST_PROD_URL;
                    break;
                case SDK_ENVIRONMENT_STAGING:
                    mSecureWebhostURL = SECURE_WEBHOST_STG_URL;
                    break;
                case SDK_ENVIRONMENT_DEMO:
                    mSecureWebhostURL = SECURE_WEBHOST_DEMO_URL;
                    break;
                case SDK_ENVIRONMENT_CUSTOM:
                    mSecureWebhostURL = String.format(SECURE_WEBHOST_CUSTOM_URL_FORMAT, mCustomSecureWebHost);
                    break;
                default:
                    mSecureWebhostURL = SECURE_WEBHOST_PROD_URL;
            }
        }
        return mSecureWebhostURL;
    }

    public String getAppVersion(){
        return mAppVersion;
    }

    public String getDataProviderAuthority(){
        return mAuthority;
    }

    /**
     * Matches the public names without regard to case; any unrecognised name, such as "prod2",
     * falls back to PROD.
     */
    private int lookupEnvironment(String env){
        if(env.equalsIgnoreCase(CONFIG_ENVIRONMENT_PROD)){
            return SDK_ENVIRONMENT_PROD;
        }
        if(env.equalsIgnoreCase(CONFIG_ENVIRONMENT_STAGING)){
            return SDK_ENVIRONMENT_STAGING;
        }
        if(env.equalsIgnoreCase(CONFIG_ENVIRONMENT_DEMO)){
            return SDK_ENVIRONMENT_DEMO;
        }
        if(env.equalsIgnoreCase(CONFIG_ENVIRONMENT_QA)){
            return SDK_ENVIRONMENT_QA;
        }
        if(env.equalsIgnoreCase(CONFIG_ENVIRONMENT_CUSTOM)){
            return SDK_ENVIRONMENT_CUSTOM;
        }
        return SDK_ENVIRONMENT_PROD;
    }
    /**
     * Only a case-insensitive DEBUG counts as debug; every other string is treated as RELEASE.
     */
    private int lookupReleaseTarget(String sTarget){
        if(sTarget.equalsIgnoreCase(RELEASE_TARGET_DEBUG)){
            return SDK_RELEASE_TARGET_DEBUG;
        }
        return SDK_RELEASE_TARGET_RELEASE;
    }

    /**
     * Clears all three URL caches so the getters recompute against the new name; the custom hosts
     * are left untouched.
     */
    public void setEnvironment(String env){
        mEnvironment = env;
        mBaseV2URL=null;
        mBaseThriftURL=null;
        mSecureWebhostURL=null;
    }

    /**
     * Empty or null input raises a plain Exception whose message names the field. On success the
     * environment becomes CUSTOM and all URL caches are cleared.
     */
    public void setCustomEnvironmentServers(String sServer, String sSecureWebHost) throws Exception {
        if(TextUtils.isEmpty(sServer)){
            throw new Exception("server must not be empty");
        }
        if(TextUtils.isEmpty(sSecureWebHost)){
            throw new Exception("web host must not be empty");
        }

        // The environment, hosts and caches change only after both checks pass.
        mEnvironment = CONFIG_ENVIRONMENT_CUSTOM;
        mCustomServer=sServer;
        mCustomSecureWebHost = sSecureWebHost;
        mBaseV2URL=null;
        mBaseThriftURL=null;
        mSecureWebhostURL=null;
    }

    /**
     * The name is stored verbatim, while logging follows the parsed code. A debug target enables
     * all four WPLog levels; any other target turns off debug and info but keeps warnings and
     * errors.
     */
    public void setReleaseTarget(String target){
        mReleaseTarget=target;
        int sTarget = lookupReleaseTarget(target);
        if(sTarget!=SDK_RELEASE_TARGET_RELEASE) {
            WPLog.setLoggingPermissions(true,true,true,true);
            WPLog.i("SDKConfig", "Setting logging permissions to DEBUG. Environment: " + mEnvironment);
        }
        else {
            WPLog.setLoggingPermissions(false,false,true,true);
        }
    }

    /**
     * Persists the target under the override key, commits, then applies it at once; the
     * constructor reads the persisted value back when overrides are enabled.
     */
    public void setOverrideReleaseTarget(String target){
        PreferenceUtil prefs = PreferenceUtil.forContext(mContext);

        prefs.setStringForKey(OVERRIDE_RELEASE_TARGET, target);
        prefs.commitChanges();

        setReleaseTarget(target);
    }

    /**
     * Returns the stored override, or RELEASE when none was saved.
     */
    public String getOverrideReleaseTarget(){
        String target = PreferenceUtil.forContext(mContext).getStringForKey(OVERRIDE_RELEASE_TARGET,null);
        if(target==null){
         // no override target
         target = CURRENT_RELEASE_TARGET;
        }
        return target;
    }

    /**
     * Same write-then-apply order as the release target override; setEnvironment also clears the
     * URL caches.
     */
    public void setOverrideEnvironment(String env){
        PreferenceUtil prefs = PreferenceUtil.forContext(mContext);

        prefs.setStringForKey(OVERRIDE_ENVIRONMENT, env);
        prefs.commitChanges();

        setEnvironment(env);
    }

    public String getOverrideEnvironment(){
        String target = PreferenceUtil.forContext(mContext).getStringForKey(OVERRIDE_ENVIRONMENT,null);
        if(target==null){
            // no override target
            target = CURRENT_ENVIRONMENT;
        }
        return target;
    }

    /**
     * Defaults to false when the flag has never been saved.
     */
    public boolean isSendExceptionReportToDevEnabled(){
        return PreferenceUtil.forContext(mContext).getBooleanForKey(SEND_EXCEPTION_REPORT_TO_DEV, false);
    }

    public void setSendExceptionReportToDev(Boolean enabled){
        PreferenceUtil prefs = PreferenceUtil.forContext(mContext);

        prefs.setBooleanForKey(SEND_EXCEPTION_REPORT_TO_DEV, enabled);
        prefs.commitChanges();
    }



}
