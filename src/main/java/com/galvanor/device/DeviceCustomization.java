/*
 * Captures build details (release string, API level, and lowercased model, brand and maker) plus
 * the network operator name once at construction, then answers device-specific questions from that
 * snapshot. Matching helpers compare maker, model and carrier ignoring case, release checks
 * compare dotted versions through compareVersions and versionPart, and policy methods decide
 * pick-up-and-hang-up support, keyguard disabling, the timezone adjustment flag and which SMS type
 * codes count as outgoing.
 */
package com.galvanor.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

@SuppressLint("DefaultLocale")
public class DeviceCustomization {
    // returned as MANUFACTURER for htc devices
    protected static final String MANUFACTURER_HTC = "HTC";

    protected static final String MANUFACTURER_MOTOROLA = "motorola";
    protected static final String MANUFACTURER_SAMSUNG = "samsung";
    // motorola droid 2 reports it's name as droid2
    protected static final String PHONE_DROID2 = "droid2";
    protected static final String PHONE_LGP769 = "lg-p769";
    protected static final String PHONE_LGMS769 = "lgms769";
    // lg phone returns "lge" as MANUFACTURER
    protected static final String MANUFACTURER_LG = "lge";

    protected static final String PHONE_NEXUSS = "nexus s";
    protected static final String PHONE_SGHi727 = "samsung-sgh-i727";

    protected static final int INCOMING_CALL_DECLINED = 4;
    protected static final int INCOMING_CALL_DECLINED_GALAXY_S3 = 5;
    protected static final int INCOMING_CALL_DECLINED_LGOPTIMUS = 10;

    protected static final int SMS_OUTGOING_TYPE = 6;
    protected static final int SMS_OUTGOING_TYPE_DROID2_SOMETIMES = 4;

    protected static final String CARRIER_TMOBILE = "T-Mobile";

    protected static final String KEYGUARD_DISABLE_EARLIER_THAN_VERSION = "2.3.0";
    protected static final String KEYGUARD_DISABLE_LATER_THAN_VERSION = "2.3.4";

    protected String _sOsVersion = Build.VERSION.RELEASE;
    protected int _osLevel = Build.VERSION.SDK_INT;
    protected String _sModel = Build.MODEL;
    protected String _sMaker;
    protected String _sBrand;
    protected String _sCarrier;
    protected boolean _bAdjustInboundTextTimeByTimezone;
    protected Context _ctx;

    public DeviceCustomization(Context ctx) {
        // Field initializers have already run, so _sModel holds Build.MODEL here; lowercasing lets
        // the case-sensitive TextUtils.equals checks match the lowercase constants.
        if (_sModel != null) {
            _sModel = _sModel.toLowerCase();
        }

        _sBrand = android.os.Build.BRAND;
        if (_sBrand != null) {
            _sBrand = _sBrand.toLowerCase();
        }

        _sMaker = android.os.Build.MANUFACTURER;
        if (_sMaker != null) {
            _sMaker = _sMaker.toLowerCase();
        }

        _ctx = ctx;

        // The carrier name is kept as reported, without lowercasing; isCarrier ignores case
        // anyway.
        _sCarrier = ((TelephonyManager) _ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();

        setShouldAdjustInboundTextTimeByTimezone();
        // Logged last so every field is filled in.
        Log.d("DeviceCustomization", toString());
    }

    public boolean isMaker(String sMaker) {
        // A null maker gives false instead of an exception.
        return (_sMaker == null ? false : _sMaker.equalsIgnoreCase(sMaker));
    }

    public boolean isModel(String sModel) {
        return (_sModel == null ? false : _sModel.equalsIgnoreCase(sModel));
    }

    public boolean isCarrier(String sCarrier) {
        return (_sCarrier == null ? false : _sCarrier.equalsIgnoreCase(sCarrier));
    }

    @Override
    public String toString() {
        return String.format("os: %d -- %s; manufacturer: %s; model: %s; brand: %s; carrier: %s", _osLevel, _sOsVersion, _sMaker, _sModel, _sBrand, _sCarrier);
    }

    /**
     * Compares the dot-separated numeric parts, e.g. "2.3.6" against "2.3.4" gives true. An empty
     * device version gives false; an empty sVersion gives true.
     */
    public boolean isOsVersionGTEThan(String sVersion) {
        boolean bIsGood = true;
        if (TextUtils.isEmpty(_sOsVersion)) {
            bIsGood = false;
        } else {
            if (TextUtils.isEmpty(sVersion)) {
                // not supossed to happen but assume yes if it doesn't...
                bIsGood = true;
            } // so sVersion isn't empty so now compare sDeviceOsVersion >= sVersion
            else {
                // Missing trailing parts count as 0, so a release of "2.3" against "2.3.0"
                // compares equal and gives true.
                int iResult = compareVersions(_sOsVersion, sVersion);
                if (iResult < 0) {
                    // else, device version < sVersion
                    bIsGood = false;
                }
            }
        }

        return bIsGood;
    }

    protected boolean isLikelyToBeValidDeclined() {
        // True on API 8 (Froyo) or lower regardless of maker, or on the one Samsung model at any
        // level.
        return _osLevel <= Build.VERSION_CODES.FROYO || (isMaker(MANUFACTURER_SAMSUNG) && isModel(PHONE_SGHi727));
    }

    /**
     * Mirrors the check above with opposite empty cases: an empty device release gives true, an
     * empty sVersion gives false. For "2.2.1" against "2.3.0" the second parts give 2 < 3, so the
     * result is true.
     */
    public boolean isOsVersionLThan(String sVersion) {
        boolean bIsGood = true;
        if (!TextUtils.isEmpty(_sOsVersion)) {
            if (TextUtils.isEmpty(sVersion)) {
                bIsGood = false;
            }// so sVersion isn't empty so now compare sDeviceOsVersion < sVersion
            else {
                int iResult = compareVersions(_sOsVersion, sVersion);
                if (iResult >= 0) {
                    // else, device version >= sVersion
                    bIsGood = false;
                }
            }
        }

        return bIsGood;
    }

    public boolean canPickupAndHangupCalls() {
        // HTC devices on API 16 and later can't pick up and hang up
        return (!isMaker(MANUFACTURER_HTC) || (android.os.Build.VERSION.SDK_INT < 16));
    }


    public boolean shouldDisableKeyguard() {
        // Non-HTC devices qualify below 2.3.0 or from 2.3.4 on; a release of "2.3.3" fails both (3
        // < 4, and not below 2.3.0) and gives false, while an empty release gives true through
        // isOsVersionLThan.
        return (isMaker(MANUFACTURER_HTC) || isOsVersionGTEThan(KEYGUARD_DISABLE_LATER_THAN_VERSION) || isOsVersionLThan(KEYGUARD_DISABLE_EARLIER_THAN_VERSION));
    }

    public boolean shouldAdjustInboundTextTimeByTimezone() {
        return _bAdjustInboundTextTimeByTimezone;
    }

    public boolean isOutgoingSmsType(int smsType) {
        boolean bIsMessageOutbound = false;
        // Both fields are lowercased and compared case-sensitively, so these constants must stay
        // lowercase to match.
        if (TextUtils.equals(_sMaker, MANUFACTURER_MOTOROLA) && TextUtils.equals(_sModel, PHONE_DROID2)) {

            // Type 4 counts as outgoing only on this model; on any other device type 2 does
            // instead, and 6 counts on all.
            if (smsType == SMS_OUTGOING_TYPE || smsType == SMS_OUTGOING_TYPE_DROID2_SOMETIMES) {
                bIsMessageOutbound = true;
            }

        } else {
            // 2 is the standard sent message type
            if (smsType == SMS_OUTGOING_TYPE || smsType == 2) {
                bIsMessageOutbound = true;
            }
        }

        return bIsMessageOutbound;
    }

    /**
     * Returns -1, 0 or 1 from the first differing numeric part, e.g. "2.3.10" against "2.3.9"
     * gives 1 since 10 > 9, which plain string comparison would reverse.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = versionPart(pa, i);
            int nb = versionPart(pb, i);
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        int n = 0;
        if (i < parts.length) {
            String p = parts[i];
            // Reads only the leading digits of a part, so "3-beta" counts as 3 and a part with no
            // leading digit counts as 0.
            for (int j = 0; j < p.length() && Character.isDigit(p.charAt(j)); j++) {
                n = n * 10 + (p.charAt(j) - '0');
            }
        }
        return n;
    }

    private void setShouldAdjustInboundTextTimeByTimezone() {
        // Computed once in the constructor, so the flag reflects only the build snapshot taken
        // there.
        _bAdjustInboundTextTimeByTimezone = (TextUtils.equals(_sMaker, MANUFACTURER_MOTOROLA) && TextUtils.equals(_sModel, PHONE_DROID2));
    }
}
