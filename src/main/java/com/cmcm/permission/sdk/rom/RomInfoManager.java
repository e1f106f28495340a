/*
 * Picks a ROM id for the running device by testing each ROM entry of the parsed config against
 * facts read from the device. RomInfoParser supplies the RomInfoData. matchRomInfo walks its ROM
 * items and returns the id of the first item whose feature items all hold, or DEFAULT_ROM_ID when
 * no item matches or no data loads. Each feature item is routed by its key to one source: a "ro."
 * system property, the SDK level, the app version, or a Build field. That device value is then
 * compared with the item's value under the item's condition string. getMatchedRomId caches the
 * result, together with the config file version, in the singleton.
 */
package com.cmcm.permission.sdk.rom;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.permission.sdk.rom.data.FeatureInfo;
import com.cmcm.permission.sdk.rom.data.FeatureInfo.FeatureItem;
import com.cmcm.permission.sdk.rom.data.RomInfoData;
import com.cmcm.permission.sdk.rom.data.RomItem;
import com.cmcm.permission.sdk.util.LogUtils;
import com.cmcm.permission.sdk.util.RomUtils;
import com.cmcm.permission.sdk.util.SystemProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RomInfoManager {

    private static final String TAG = "RomInfoManager";

    /**
     * Created on the first getInstance call and kept from then on; the context passed on that
     * first call is the one used later for app version lookups.
     */
    private static RomInfoManager mInstance;
    private Context mContext;
    private RomInfoParser mRomInfoParser;
    /**
     * Holds the last match. It starts at DEFAULT_ROM_ID, which getMatchedRomId treats as "not
     * matched yet".
     */
    private int mRomId = RomInfoManager.DEFAULT_ROM_ID;
    /**
     * Maps a Build field name to its value; initFeatureHashMap fills it lazily on the first
     * getSystemBuildInfo call.
     */
    private Map<String, String> mMapFeatureInfo = new HashMap<>();

    /**
     * Returned whenever no config data loads or no ROM item matches.
     */
    public final static int DEFAULT_ROM_ID = 902;
    private static final String SYSTEMPROPERTY_PREFIX = "ro.";
    public static final String APP_VERSION_FEATURE = "APP_VERSION";
    /**
     * Config version from the last matchRomInfo that found data, narrowed to a byte. 0 means "not
     * set", so a version that narrows to 0 (256, for example) makes getMatchedRomId rematch on
     * every call.
     */
    private byte mRomFileVersion = 0;



    /**
     * These keys fall through to getSystemBuildInfo. SDK_INT is listed too, but compareFeatureItem
     * handles it earlier as a number.
     */
    private static final String BUILD_FEATURE_ID                            = "ID";
    private static final String BUILD_FEATURE_DISPLAY                       = "DISPLAY";
    private static final String BUILD_FEATURE_MANUFACTURER			        = "MANUFACTURER";
    private static final String BUILD_FEATURE_DEVICE                       = "DEVICE";
    private static final String BUILD_FEATURE_BRAND					        = "BRAND";
    private static final String BUILD_FEATURE_RELEASE						= "RELEASE";
    private static final String BUILD_FEATURE_SDK_INT				        = "SDK_INT";
    private static final String BUILD_FEATURE_PRODUCT				        = "PRODUCT";

    private RomInfoManager ( Context context )
    {
        mContext = context;
        mRomInfoParser = RomInfoParser.getInstance ( mContext );
    }

    /**
     * Once the instance exists, the context passed to any later call is ignored.
     */
    public static RomInfoManager getInstance ( Context context )
    {
        if (mInstance == null) {
            mInstance = new RomInfoManager ( context );
        }
        return mInstance;
    }

    public synchronized int getMatchedRomId(boolean reLoad)
    {
        // Once a matched id and a file version are cached, later calls return the cache and skip
        // the parser, unless reLoad asks for a new match.
        if ( reLoad || mRomId == RomInfoManager.DEFAULT_ROM_ID || mRomFileVersion == 0 ) {
            // A device that matches no item keeps DEFAULT_ROM_ID, so it is rematched, and the
            // parser asked again, on every call.
            mRomId = matchRomInfo ();
        }
        return mRomId;
    }

    public synchronized int matchRomInfo ()
    {
        int romId = RomInfoManager.DEFAULT_ROM_ID;
        // Loads the config on first use if the parser holds no data yet; null means loading
        // failed.
        RomInfoData romInfoData = mRomInfoParser.getRomInfoData ();

        if ( romInfoData == null ) {
            LogUtils.e ("CMShow", "--- default adapt id = " + romId );
            return romId;
        }

        // Set before the loop, so the version is cached even when no item matches.
        mRomFileVersion = (byte)romInfoData.getVersion ();
        // Items are tried in the map's iteration order and the first full match wins. The parser
        // fills a LinkedHashMap in file order, so earlier entries take priority.
        for ( RomItem romItem : romInfoData.getRomMap ().values () )
        {
            if ( romItem == null) {
                continue;
            }

            FeatureInfo featureInfo = romItem.getFeatureInfo ();
            if ( featureInfo == null ) {
                continue;
            }

            List<FeatureItem> featureItemList = featureInfo.getFeatureInfoItems ();

            if ( featureItemList == null ) {
                continue;
            }

            // Every feature item must hold. An item whose feature list is empty keeps matched true
            // and is chosen.
            Boolean matched = true;
            Iterator<FeatureItem> iterator = featureItemList.iterator ();
            while ( iterator.hasNext () )
            {
                FeatureItem featureItem = iterator.next ();

                // Stops at the first failing feature item; the remaining items of this ROM are not
                // checked.
                if (!compareFeatureItem (featureItem))
                {
                    matched = false;
                    break;
                }


            }

            if (matched)
            {
                romId = romItem.getId ();
                break;
            }
        }
        return romId;
    }

    /**
     * Routes the item by key to one device value and compares it with the expected value; a null
     * item gives false. Example: key "ro.x", value "abc", condition "contain", property "XABCX":
     * both are lowercased and "xabcx" contains "abc", so true.
     */
    private boolean compareFeatureItem ( FeatureItem featureItem )
    {
        if (featureItem != null) {
            if (featureItem.getKey ().startsWith(SYSTEMPROPERTY_PREFIX)) {
                //ro 属性值
                String systemPropertiesValue = getSystemPropertiesByKey (featureItem.getKey ());
                // A missing property reads as "", and the string compare returns false on empty
                // input, so even a "ne" condition fails for an absent property.
                if (compareFeatureKey (featureItem.getValue (), systemPropertiesValue, featureItem.getCondition ())) {
                    return true;
                }
            } else if (featureItem.getKey ().equals (BUILD_FEATURE_SDK_INT)) {
                // sdkInt的比对
                int sdkInt = Build.VERSION.SDK_INT;
                try {
                    // The expected value must parse as an int. A parse error, or a null condition
                    // that fails inside compareFeatureKey, lands in the catch and yields false.
                    if ( compareFeatureKey (Integer.parseInt (featureItem.getValue ()), sdkInt, featureItem.getCondition ())) {
                        return true;
                    }
                } catch ( Exception e ) {
                    e.printStackTrace ();
                    return false;
                }
            }else if(TextUtils.equals(APP_VERSION_FEATURE, featureItem.getKey())){
                // 应用版本的比对
                int version = SystemProperties.getCurrentVersion(mContext);
                int sdkVersion = 0;
                try {
                    // A value that is not an int gives false before any compare.
                    sdkVersion = Integer.parseInt(featureItem.getValue());
                } catch (Exception e) {
                    return false;
                }
                Log.e(TAG,  "-- version = " + version + ", sdkVersion = " + sdkVersion +
                        ", featureItem = " + featureItem.getValue());
                // compareAppVersion accepts equal, ge, le, greater and less but not "ne". Example:
                // app version 120, value "100", condition "ge": 120 >= 100, so true.
                return compareAppVersion(version, sdkVersion, featureItem);
            }
            else
            {

                // build相关属性的获取
                try
                {
                    // An unknown key yields "" from getSystemBuildInfo, which always fails the
                    // string compare.
                    String systemBuildInfo = getSystemBuildInfo (featureItem.getKey ());
                    if ( compareFeatureKey ( featureItem.getValue () ,
                            systemBuildInfo
                            , featureItem.getCondition () ) )
                    {
                        return true;
                    }
                }
                catch ( Exception e )
                {
                    e.printStackTrace ();
                    return false;
                }

            }
        }

        return false;
    }

    /**
     * Puts the current app version on the left of the operator and the configured one on the
     * right. A null, empty or unrecognized condition gives false.
     */
    private boolean compareAppVersion(int version, int sdkVersion, FeatureItem featureItem) {
        String condition = featureItem.getCondition();
        if (TextUtils.isEmpty(condition)) {
            return false;
        }

        switch (condition) {
            case RomInfoManager.CONDITION_TYPE_EQUAL:
                return (version == sdkVersion);
            case RomInfoManager.CONDITION_TYPE_GE:
                return (version >= sdkVersion);
            case RomInfoManager.CONDITION_TYPE_LE:
                return (version <= sdkVersion);
            case RomInfoManager.CONDITION_TYPE_GREATER:
                return (version > sdkVersion);
            case RomInfoManager.CONDITION_TYPE_LESS:
                return (version < sdkVersion);

            default:
                return false;
        }
    }

    /**
     * Checks only SDK_INT items, in the same way as compareFeatureItem; any other non-null item
     * counts as matched.
     */
    private boolean compareFeatureItemRomOnly ( FeatureItem featureItem )
    {
        if (featureItem != null) {
            if (featureItem.getKey ().equals (BUILD_FEATURE_SDK_INT)) {
                // sdkInt的比对
                int sdkInt = Build.VERSION.SDK_INT;
                try {
                    if ( compareFeatureKey (Integer.parseInt (featureItem.getValue ()), sdkInt, featureItem.getCondition ())) {
                        return true;
                    }
                } catch ( Exception e ) {
                    e.printStackTrace ();
                    return false;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * In the string compare, contain, lfm and rfm all reduce to a substring check. The numeric
     * compare accepts none of these three.
     */
    private static final String CONDITION_TYPE_EQUAL = "equal";                 // 等于
    private static final String CONDITION_TYPE_GREATER = "greater";             // 大于
    private static final String CONDITION_TYPE_LESS = "less";                   // 小于
    private static final String CONDITION_TYPE_GE = "ge";                       // 大于等于
    private static final String CONDITION_TYPE_LE = "le";                       // 小于等于
    private static final String CONDITION_TYPE_NE = "ne";                       // 不等于
    private static final String CONDITION_TYPE_CONTAIN = "contain";             // 包含
    private static final String CONDITION_TYPE_LFM = "lfm";
    private static final String CONDITION_TYPE_RFM = "rfm";

    /**
     * Both strings are lowercased before comparing. Null or empty input, or an unknown condition,
     * gives false. contain, lfm and rfm all mean "current contains expected", ne means "current
     * does not contain expected", and equal means full equality. Condition names match
     * case-insensitively, except contain, which must be lowercase.
     */
    private boolean compareFeatureKey (String expectFeatureKeyStr, String currentFeatureValueStr, String condition )
    {
        if ( expectFeatureKeyStr == null || currentFeatureValueStr == null || condition == null )
        {
            return false;
        }
        else
        {
            if ( expectFeatureKeyStr.isEmpty () || currentFeatureValueStr.isEmpty () || condition.isEmpty () )
            {
                return false;
            }
        }

        expectFeatureKeyStr = expectFeatureKeyStr.toLowerCase ();
        currentFeatureValueStr = currentFeatureValueStr.toLowerCase ();
        if(condition.equals(CONDITION_TYPE_CONTAIN)){
            if(currentFeatureValueStr.contains(expectFeatureKeyStr)){
                return true;
            }
        }
        else if ( condition.equalsIgnoreCase (CONDITION_TYPE_EQUAL) )
        {
            if ( currentFeatureValueStr.equals(expectFeatureKeyStr) )
            {
                return true;
            }
        }
        else if ( condition.equalsIgnoreCase (CONDITION_TYPE_LFM) )
        {
            if ( currentFeatureValueStr.indexOf (expectFeatureKeyStr) >= 0 )
            {
                return true;
            }
        }
        else if ( condition.equalsIgnoreCase (CONDITION_TYPE_NE) )
        {
            if ( currentFeatureValueStr.indexOf (expectFeatureKeyStr) < 0 )
            {
                return true;
            }
        }
        else if ( condition.equalsIgnoreCase (CONDITION_TYPE_RFM) )
        {
            if ( currentFeatureValueStr.lastIndexOf (expectFeatureKeyStr) >= 0 )
            {
                return true;
            }
        }

        return false;
    }
    /**
     * The device value is on the left of the operator. Example: expected 23, device 28: "ge" gives
     * 28 >= 23, true; "less" gives false. Condition names are case-sensitive here, and contain,
     * lfm and rfm give false.
     */
    private boolean compareFeatureKey (int expectFeatureKeyInt, int currentFeatureValueInt, String condition )
    {
        if ( condition.isEmpty () )
        {
            return false;
        }
        if ( condition.equals (CONDITION_TYPE_NE) )
        {
            if ( currentFeatureValueInt != expectFeatureKeyInt )
            {
                return true;
            }
        }
        else if ( condition.equals (CONDITION_TYPE_EQUAL) )
        {
            if ( currentFeatureValueInt == expectFeatureKeyInt )
            {
                return true;
            }
        }
        else if ( condition.equals (CONDITION_TYPE_GE) )
        {
            if ( currentFeatureValueInt >= expectFeatureKeyInt )
            {
                return true;
            }
        }
        else if ( condition.equals (CONDITION_TYPE_GREATER) )
        {
            if ( currentFeatureValueInt > expectFeatureKeyInt )
            {
                return true;
            }
        }
        else if ( condition.equals (CONDITION_TYPE_LE) )
        {
            if ( currentFeatureValueInt <= expectFeatureKeyInt )
            {
                return true;
            }
        }
        else if ( condition.equals (CONDITION_TYPE_LESS) )
        {
            if ( currentFeatureValueInt < expectFeatureKeyInt )
            {
                return true;
            }
        }

        return false;
    }
    /**
     * Only keys starting with "ro." are read, through RomUtils with "" as the default; any other
     * key returns "" without a lookup. A null key throws at startsWith.
     */
    public static String getSystemPropertiesByKey ( String key )
    {
        String systemPropertiesValue = "";

        if ( key.startsWith (RomInfoManager.SYSTEMPROPERTY_PREFIX) )
        {
            systemPropertiesValue = RomUtils.get ( key, "" );
        }

        return systemPropertiesValue;
    }
    private String getSystemBuildInfo (String key) {

        // Runs once in practice: initFeatureHashMap always puts eight keys, so the map is
        // non-empty afterwards.
        if ( mMapFeatureInfo.isEmpty () )
        {
            initFeatureHashMap ();
        }

        String systemBuidInfo = mMapFeatureInfo.get ( key );
        // An unknown key or a null Build value becomes "", which the string compare rejects.
        if ( systemBuidInfo == null )
        {
            systemBuidInfo = "";
        }
        return systemBuidInfo;
    }


    private void initFeatureHashMap ()
    {
        String sdkIntValueStr = "";
        try {
            // Stored as decimal text; for example, 28 becomes "28".
            sdkIntValueStr = String.valueOf (Build.VERSION.SDK_INT);
        } catch ( Exception e ) {
        }

        mMapFeatureInfo.put (BUILD_FEATURE_BRAND, Build.BRAND);
        mMapFeatureInfo.put (BUILD_FEATURE_DEVICE, Build.DEVICE);
        mMapFeatureInfo.put (BUILD_FEATURE_DISPLAY, Build.DISPLAY);
        mMapFeatureInfo.put (BUILD_FEATURE_ID, Build.ID);
        mMapFeatureInfo.put (BUILD_FEATURE_MANUFACTURER, Build.MANUFACTURER);
        mMapFeatureInfo.put (BUILD_FEATURE_RELEASE, Build.VERSION.RELEASE);
        mMapFeatureInfo.put (BUILD_FEATURE_SDK_INT, sdkIntValueStr);
        mMapFeatureInfo.put (BUILD_FEATURE_PRODUCT, Build.PRODUCT);

    }
}
