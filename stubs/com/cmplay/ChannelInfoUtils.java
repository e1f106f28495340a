package com.cmplay;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for the analytics SDK's channel lookup: the first line of the app's asset "cn", or ""
 * when there is none.
 */
public class ChannelInfoUtils {
    public static String getOriginaChannel(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cn")))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        }
    }
}
