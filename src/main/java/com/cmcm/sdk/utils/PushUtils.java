/*
 * Static helpers for a push SDK that turn key/value maps and brand registration ids into
 * "&key=value" query fragments, check connectivity and query strings, convert a vivo notification
 * message to a Bundle, and broadcast push results to the host app. buildParams, buildExtQuery and
 * getExtKeys share one lazily built key list that decides which keys get an "ext_" prefix.
 * appendRegIds and appendRegIdAndTime read ids from per-brand helper singletons and pass them
 * through urlEncode before appending. sendMessage and sendCommandResult build their intents the
 * same way and differ only in the action and the message type.
 */
package com.cmcm.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.brand.huawei.HuaweiHelper;
import com.cmcm.brand.oppo.OppoHelper;
import com.cmcm.brand.vivo.VivoHelper;
import com.cmcm.brand.xiaomi.XiaomiHelper;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.api.CMPushSDKReceiver;
import com.cmcm.sdk.push.bean.PushRegistry;
import com.vivo.push.model.UPSNotificationMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Push SDK utils
 */
public class PushUtils {

  // ext map key
  private static ArrayList<String> extKeys;

  /**
   * Whether more than the given number of hours have passed since time.
   */
  public static boolean isExpired(long time, int hours) {
    long now = System.currentTimeMillis();
    // The 60L literal makes the product long, so large hour counts do not overflow int; for hours
    // = 2 this gives 7,200,000 ms.
    long maxTime = hours * 60L * 60 * 1000;
    long differTime = now - time;
    // Strictly greater: a difference exactly equal to the limit is not expired, and a time in the
    // future gives a negative difference and returns false.
    return differTime > maxTime;
  }

  /**
   * Func: 构建参数，将headMap和exmap组装起来
   */
  public static String buildParams(Map<String, String> headMap,
      Map<String, String> exMap) {
    // Each pair is appended with a leading "&", so the result is either empty or starts with "&";
    // pairs follow each map's iteration order, exMap first.
    String params = "";

    if (exMap != null && exMap.size() > 0) {
      for (Map.Entry<String, String> entry : exMap.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        if (getExtKeys().contains(key)) {
          params += "&ext_" + key + "=" + value;
        } else {
          params += "&" + key + "=" + value;
        }
      }
    }

    // headMap keys that are also in exMap are skipped, so exMap values win; e.g. exMap {pushid=7}
    // and headMap {pushid=3, foo=1} give "&ext_pushid=7&foo=1".
    if (headMap != null && headMap.size() > 0) {
      for (Map.Entry<String, String> entry : headMap.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        if (exMap != null && exMap.containsKey(key)) {
          continue;
        }
        if (getExtKeys().contains(key)) {
          params += "&ext_" + key + "=" + value;
        } else {
          params += "&" + key + "=" + value;
        }
      }
    }

    return params;
  }

  /**
   * build ext query map
   */
  public static String buildExtQuery(Map<String, String> args) {
    // Same prefixing as buildParams but for a single map; a null or empty map yields an empty
    // string.
    if (args == null || args.size() == 0) return "";

    String query = "";
    for (Map.Entry<String, String> entry : args.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      if (getExtKeys().contains(key)) {
        query += "&ext_" + key + "=" + value;
      } else {
        query += "&" + key + "=" + value;
      }
    }
    return query;
  }

  /**
   * build plain query
   */
  public static String buildPlainQuery(Map<String, String> args) {
    if (args == null || args.size() == 0) return "";

    String query = "";
    for (Map.Entry<String, String> entry : args.entrySet()) {
      // No key gets the ext_ prefix here, unlike buildExtQuery.
      query += "&" + entry.getKey() + "=" + entry.getValue();
    }
    return query;
  }

  /**
   * 需要转换成ext的key值集合
   */
  public static ArrayList<String> getExtKeys() {
    // The list is created on the first call and the same mutable instance is returned afterwards,
    // so a caller that adds or removes entries changes the prefixing for all later builds.
    if (extKeys == null) {
      extKeys = new ArrayList<String>();
      extKeys.add("appflag");
      extKeys.add("pushid");
      extKeys.add("msgid");
      extKeys.add("action");
      extKeys.add("aid");
      extKeys.add("platform");
      extKeys.add("pushverion");
      extKeys.add("versioncode");
      extKeys.add("versionname");
      extKeys.add("osversion");
      extKeys.add("osname");
      extKeys.add("brand");
      extKeys.add("model");
      extKeys.add("network");
      extKeys.add("language");
      extKeys.add("push_through");
      extKeys.add("applang");
      extKeys.add("mcc");
      extKeys.add("mnc");
      extKeys.add("timezone");
      extKeys.add("buildnum");
      extKeys.add("gaid");
      extKeys.add("pkg");
      extKeys.add("mi_regid");
      extKeys.add("hw_regid");
      extKeys.add("fcm_regid");
      extKeys.add("op_regid");
      extKeys.add("regtime");
      extKeys.add("event");
      extKeys.add("cmid");
      extKeys.add("pushversion");
      extKeys.add("channel");
      extKeys.add("login_token");
      extKeys.add("login_type");
      extKeys.add("openid");
      extKeys.add("login_time");
    }

    return extKeys;
  }


  /**
   * Appends the registration id of every registered brand; returns whether any was appended.
   */
  public static boolean appendRegIds(Context context, StringBuilder buffer) {
    boolean appended = false;
    // Only brand names matched by a case below contribute and others are ignored; a brand whose id
    // is null or empty appends nothing and does not set the result to true.
    for (String brand : PushRegistry.getInstance().getBrands()) {
      switch (brand) {
        case "mipush":
          String miId = XiaomiHelper.getInstance(context).getRegId();
          if (!TextUtils.isEmpty(miId)) {
            buffer.append("&mi_regid=");
            buffer.append(urlEncode(miId));
            appended = true;
          }
          break;
        case "huawei":
          String hwId = HuaweiHelper.getInstance(context).getRegId();
          if (!TextUtils.isEmpty(hwId)) {
            buffer.append("&hw_regid=");
            buffer.append(urlEncode(hwId));
            appended = true;
          }
          break;
        case "oppo":
          String opId = OppoHelper.getInstance(context).getRegId();
          if (!TextUtils.isEmpty(opId)) {
            buffer.append("&op_regid=");
            buffer.append(urlEncode(opId));
            appended = true;
          }
          break;
        case "vivo":
          String voId = VivoHelper.getInstance(context).getRegId();
          if (!TextUtils.isEmpty(voId)) {
            buffer.append("&vo_regid=");
            buffer.append(urlEncode(voId));
            appended = true;
          }
          break;
      }
    }

    return appended;
  }

  /**
   * Appends the encoded registration id and, when nonzero, the registration time for one brand;
   * brand must not be null because switching on a null String throws NullPointerException, and an
   * unmatched brand appends nothing.
   */
  public static void appendRegIdAndTime(Context context, StringBuilder buffer, String brand) {
    switch (brand) {
      case "mipush":
        XiaomiHelper miHelper = XiaomiHelper.getInstance(context);
        String miId = miHelper.getRegId();
        if (!TextUtils.isEmpty(miId)) {
          buffer.append("&mi_regid=");
          buffer.append(urlEncode(miId));
        }

        long miTime = miHelper.getRegTime();
        // A zero time is treated as not recorded and omitted; the id and the time are checked
        // separately, so either may appear without the other.
        if (miTime != 0) {
          buffer.append("&regtime=");
          buffer.append(miTime);
        }
        break;
      case "huawei":
        HuaweiHelper helper = HuaweiHelper.getInstance(context);
        String hwId = helper.getRegId();
        if (!TextUtils.isEmpty(hwId)) {
          buffer.append("&hw_regid=");
          buffer.append(urlEncode(hwId));
        }
        long hwTime = helper.getRegTime();
        if (hwTime != 0) {
          buffer.append("&regtime=");
          buffer.append(hwTime);
        }
        break;
      case "oppo":
        OppoHelper opHelper = OppoHelper.getInstance(context);
        String opId = opHelper.getRegId();
        if (!TextUtils.isEmpty(opId)) {
          buffer.append("&op_regid=");
          buffer.append(urlEncode(opId));
        }
        long opTime = opHelper.getRegTime();
        if (opTime != 0) {
          buffer.append("&regtime=");
          buffer.append(opTime);
        }
        break;
      case "vivo":
        VivoHelper voHelper = VivoHelper.getInstance(context);
        String voId = voHelper.getRegId();
        if (!TextUtils.isEmpty(voId)) {
          buffer.append("&vo_regid=");
          buffer.append(urlEncode(voId));
        }

        long voTime = voHelper.getRegTime();
        if (voTime != 0) {
          buffer.append("&regtime=");
          buffer.append(voTime);
        }
        break;
    }
  }

  public static boolean isNetworkAvailable(Context context) {
    // A null context returns false instead of throwing.
    if (context == null) return false;

    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // True only when an active network exists and reports itself connected.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  /**
   * Func: 判断http请求中是否含有某个参数
   */
  public static boolean hasParam(String url, String param) {
    boolean isEmpty = false;
    try {
      // String.split treats param as a regular expression; the value is the text after the first
      // match up to the next "&". For url "a?x=1&y=2" and param "x=", the parts are "a?" and
      // "1&y=2", so the value is "1" and the method returns true.
      String[] paramArr = url.split(param);
      String value = paramArr[1].split("&")[0];
      // A present but empty value, as in "a?x=&y=2", makes the result false.
      isEmpty = "".equals(value);
    } catch (Exception e) {
      // Any exception gives false: a null url, or a param that does not occur or ends the url,
      // since split then drops the trailing empty piece and index 1 is out of bounds.
      return false;
    }
    return !isEmpty;
  }


  public static String urlEncode(String value) {
    try {
      // Encodes in application/x-www-form-urlencoded form, so a space becomes "+"; if the charset
      // is reported unsupported, the raw value is returned below.
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return value;
  }

  public static Bundle toBundle(UPSNotificationMessage msg) {
    // A null message maps to null.
    if (msg == null) return null;

    Bundle dest = new Bundle();
    dest.putInt("targetType", msg.getTargetType());
    dest.putString("tragetContent", msg.getTragetContent());
    dest.putString("title", msg.getTitle());
    dest.putString("content", msg.getContent());
    dest.putInt("notifyType", msg.getNotifyType());
    dest.putString("purePicUrl", msg.getPurePicUrl());
    dest.putString("iconUrl", msg.getIconUrl());
    dest.putString("coverUrl", msg.getCoverUrl());
    dest.putString("skipContent", msg.getSkipContent());
    dest.putInt("skipType", msg.getSkipType());
    dest.putBoolean("isShowTime", msg.isShowTime());
    dest.putLong("msgId", msg.getMsgId());

    Map<String, String> params = msg.getParams();
    // The "params" entry is always put, as an empty Bundle when the message has no params, so the
    // key is present in every non-null result.
    Bundle paramsBundle = new Bundle();
    if (params != null && params.size() > 0) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        paramsBundle.putString(entry.getKey(), entry.getValue());
      }
    }
    dest.putBundle("params", paramsBundle);

    return dest;
  }

  /**
   * Sends a push event to the app's receiver, built as sendCommandResult builds its intent.
   */
  public static void sendMessage(Context context, String action, CMPushSDKMessage message) {
    Intent intent = new Intent(action);
    String className = CMPushSDK.getBroadcastReceiverClassName();
    // From Android O, manifest-declared receivers do not get most implicit broadcasts, so when a
    // receiver class name is configured the intent is made explicit; otherwise only the package
    // restriction below applies.
    if (!TextUtils.isEmpty(className) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      intent.setComponent(new ComponentName(context.getPackageName(), className));
    }
    // Limits delivery to receivers in the app's own package.
    intent.setPackage(context.getPackageName());
    intent.putExtra("message", message);
    context.sendBroadcast(intent);
  }

  /**
   * Same delivery as sendMessage, with the fixed command-result action.
   */
  public static void sendCommandResult(Context context, CMPushCommandMessage message) {
    Intent intent = new Intent(CMPushSDKReceiver.ACTION_RECEIVE_COMMAND_RESULT);
    String className = CMPushSDK.getBroadcastReceiverClassName();
    if (!TextUtils.isEmpty(className) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ComponentName componentName = new ComponentName(context.getPackageName(), className);
      intent.setComponent(componentName);
    }
    intent.setPackage(context.getPackageName());
    intent.putExtra("message", message);
    context.sendBroadcast(intent);
  }
}
