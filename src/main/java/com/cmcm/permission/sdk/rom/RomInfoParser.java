/*
 * Loads and holds the ROM-matching config as a RomInfoData, in a process-wide singleton. loadData
 * takes the first config file it can open from three places in turn. It parses the top-level
 * "version" and "rom_items" into RomItems keyed by rom_id, each carrying its feature items, and
 * records progress in mParserStatus. getRomInfoData and loadRomInfoData load on demand when no
 * data is held, clear drops the data, and reLoadRomInfoData forces a fresh parse. The LOADING and
 * CLEARING states make these calls skip work while another step is in progress.
 */
package com.cmcm.permission.sdk.rom;

import android.content.Context;
import android.util.JsonReader;

import com.cmcm.permission.sdk.rom.data.FeatureInfo;
import com.cmcm.permission.sdk.rom.data.FeatureInfo.FeatureItem;
import com.cmcm.permission.sdk.rom.data.RomInfoData;
import com.cmcm.permission.sdk.rom.data.RomItem;
import com.cmcm.permission.sdk.util.AccessibilityUtil;
import com.cmcm.permission.sdk.util.CommonUtils;
import com.cmcm.wrapper.PermissionConfigManager;

import java.io.IOException;
import java.util.LinkedHashMap;

public class RomInfoParser {

    private String TAG = "RomInfoParser";

    private Context mContext;
    private static RomInfoParser mInstance;
    /**
     * Moves from PARSER_STATUS_UNINIT through LOADING to LOADED or LOADING_FAIL; clear passes
     * through CLEARING back to UNINIT.
     */
    private int mParserStatus = RomConstant.PARSER_STATUS_UNINIT;
    private RomInfoData mRomInfoData;

    private RomInfoParser ()
    {
    }

    private RomInfoParser ( Context context )
    {
        mContext = context;
    }

    public static RomInfoParser getInstance ( Context context )
    {
        // The context from the first call is kept; later contexts are ignored.
        if ( mInstance != null ) return mInstance;
        mInstance = new RomInfoParser (context);
        return mInstance;
    }

    public int loadRomInfoData()
    {
        if (mRomInfoData == null) {
            loadData ();
        }
        return mParserStatus;
    }

    /**
     * After a failed load the data is still null, so each call tries loading again. A null return
     * means this attempt failed as well.
     */
    public RomInfoData getRomInfoData ()
    {
        if ( mRomInfoData == null )
        {
            loadData ();
        }
        return mRomInfoData;
    }

    /**
     * Does nothing while a load runs or when no data is held. It empties the ROM map before
     * dropping the reference.
     */
    public void clear ()
    {
        if ( mRomInfoData == null ) return;
        if ( mParserStatus == RomConstant.PARSER_STATUS__LOADING ) return;
        mParserStatus = RomConstant.PARSER_STATUS__CLEARING;
        mRomInfoData.getRomMap ().clear ();
        mRomInfoData = null;
        mParserStatus = RomConstant.PARSER_STATUS_UNINIT;
    }

    protected int loadData ()
    {
        // Refuses to start while another load or clear is in progress and reports that state
        // instead.
        if ( mParserStatus == RomConstant.PARSER_STATUS__CLEARING || mParserStatus == RomConstant.PARSER_STATUS__LOADING )
        {
            return mParserStatus;
        }
        // Cleared up front, so a failed parse, including a failed reLoadRomInfoData, leaves no
        // data rather than the previous data.
        mRomInfoData = null;
        mParserStatus = RomConstant.PARSER_STATUS__LOADING;
        //依次从SDK目录、配置目录和assets中读取配置文件
        JsonReader jsonReader = CommonUtils.getJsonReaderFromFile(
                AccessibilityUtil.getSdkFilePath(),"cm_cn_permission.json");
        // The SDK directory is tried first, then the config directory, then the app's assets; the
        // first reader that is not null wins.
        if(jsonReader == null){
            jsonReader = CommonUtils.getJsonReaderFromFile(PermissionConfigManager.getDestFile(""),"cm_cn_permission.json");
        }
        if(jsonReader == null){
            jsonReader = CommonUtils.getJsonReaderFromAssets(mContext,"cm_cn_permission.json");
        }
        // Returns before the try, so there is no reader to close.
        if(jsonReader == null){
            mParserStatus = RomConstant.PARSER_STATUS__LOADING_FAIL;
            return mParserStatus;
        }

        try
        {
            jsonReader.beginObject ();
            RomInfoData romInfoData = new RomInfoData ();
            while ( jsonReader.hasNext () )
            {
                String tag = jsonReader.nextName ();
                if ( "version".equals (tag)  )
                {
                    romInfoData.setVersion (jsonReader.nextInt ());
                }
                else if ( "rom_items".equals (tag) )
                {
                    jsonReader.beginArray ();
                    // Keyed by rom_id. A repeated id replaces the earlier item but keeps the
                    // earlier item's place in iteration order.
                    LinkedHashMap<Integer, RomItem> tempRomMap = new LinkedHashMap<Integer, RomItem> ();
                    while ( jsonReader.hasNext () )
                    {
                        jsonReader.beginObject ();
                        RomItem romItem = new RomItem ();
                        while (jsonReader.hasNext ())
                        {
                            tag = jsonReader.nextName ();
                            if ( "rom_id".equals (tag))
                            {
                                int romId = jsonReader.nextInt();
                                romItem.setId ( romId );
                            }
                            else if ( "rom_name".equals (tag))
                            {
                                romItem.setName (jsonReader.nextString ());
                            }
                            else if ( "feature_items".equals (tag) )
                            {
                                jsonReader.beginArray ();
                                FeatureInfo featureInfo = new FeatureInfo ();

                                while (jsonReader.hasNext ())
                                {
                                    jsonReader.beginObject ();
                                    FeatureItem featureItem = new FeatureItem ();

                                    while (jsonReader.hasNext())
                                    {
                                        tag = jsonReader.nextName ();
                                        if ( "key".equals (tag) )
                                        {
                                            featureItem.setKey (jsonReader.nextString ());
                                        }
                                        else if ( "value".equals (tag) )
                                        {
                                            featureItem.setValue (jsonReader.nextString ());
                                        }
                                        else if ( "condition".equals (tag) )
                                        {
                                            featureItem.setCondition (jsonReader.nextString ());
                                        }
                                    }
                                    // Every object becomes a FeatureItem, even if key, value or
                                    // condition is absent.
                                    featureInfo.addFeature (featureItem);
                                    jsonReader.endObject ();
                                }

                                romItem.setFeatureInfo (featureInfo);
                                jsonReader.endArray ();
                            }

                        }
                        // Added only after all of the object's fields are read, so the id is
                        // final.
                        tempRomMap.put ( romItem.getId (), romItem );
                        jsonReader.endObject ();
                    }
                    romInfoData.setRomMap ( tempRomMap );
                    jsonReader.endArray ();
                }
            }
            jsonReader.endObject ();
            // The data is published only after the whole document parses.
            mRomInfoData = romInfoData;
            mParserStatus = RomConstant.PARSER_STATUS__LOADED;
        }
        catch (Exception e)
        {
            // Any parse error sets LOADING_FAIL and leaves mRomInfoData null; the finally block
            // closes the reader on success and on failure.
            e.printStackTrace ();
            mParserStatus = RomConstant.PARSER_STATUS__LOADING_FAIL;
            return mParserStatus;
        }
        finally
        {
            try {
                jsonReader.close ();
            } catch (IOException e) {
                e.printStackTrace ();
            }
        }

        return mParserStatus;
    }

    /**
     * Skipped while busy. Otherwise loadData parses again even if data is already held.
     */
    public void reLoadRomInfoData ()
    {
        if ( mParserStatus == RomConstant.PARSER_STATUS__LOADING || mParserStatus == RomConstant.PARSER_STATUS__CLEARING ) return;
        loadData ();
    }

}
