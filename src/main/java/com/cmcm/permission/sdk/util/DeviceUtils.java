/*
 * Identifies the device maker, model and ROM family from Build fields, the kernel version line and
 * system properties, so callers can branch per device. Most checks are plain string comparisons
 * made on each call. MANUFACTURER and MODEL are lowercased once when the class loads, and isNote3
 * caches its regex result. getVersion reads /proc/version and bundles the kernel release with the
 * Android release, the model and the build display string.
 */
package com.cmcm.permission.sdk.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

public class DeviceUtils {
	/**
	 * Stored in lowercase, so comparisons against these fields must use lowercase literals or
	 * ignore case.
	 */
	private final static String MANUFACTURER = android.os.Build.MANUFACTURER.toLowerCase();
    private final static String MODEL = android.os.Build.MODEL.toLowerCase();
    

    /**
     * Stays null until the first isNote3 call, then holds the cached result.
     */
    private static Boolean sIsNote3;
   
    public static boolean isGTP1000() {
       return MODEL.equalsIgnoreCase("gt-p1000");
    }
    
    public static boolean isZTEU985() {
       return MANUFACTURER.equals("zte") && MODEL.contains("zte u985");
    }
    
    public static boolean isGtS5830i() {
        return MODEL.equalsIgnoreCase("gt-s5830i");
     }
    
    public static boolean isNexus5(){
        String model = android.os.Build.MODEL;
        if(model == null) return false;
        return android.os.Build.MODEL.equalsIgnoreCase("Nexus 5");
    }
    
    public static boolean isSamsung(){
		return MANUFACTURER.contains("samsung");
    }
    
    public static boolean isGioneeE6(){
		String model = android.os.Build.MODEL;
		String brand = android.os.Build.BRAND;
		if(model == null || brand == null) return false;
		return model.equalsIgnoreCase("E6") && brand.equalsIgnoreCase("GiONEE");	
    }
    
    public static boolean isGioneeX817(){
		String model = android.os.Build.MODEL;
		String brand = android.os.Build.BRAND;
		if(model == null || brand == null) return false;
		return model.equalsIgnoreCase("X817") && brand.equalsIgnoreCase("GiONEE");	
    }
    
    public static boolean isNote3() {
        if (sIsNote3 == null) {
            // (?i) makes the match case-insensitive, and the pattern accepts any model that starts
            // with either prefix.
            sIsNote3 = MODEL.matches("(?i)(SM-N900|SM-N750).*");
        }
        return sIsNote3.booleanValue();
    }
    
    public static boolean isHTC(){
    	String brand = Build.BRAND.toLowerCase();
    	return brand.contains("htc");
    }
    
    
    public static String[] getVersion() {
        // Any slot that cannot be filled keeps the text "null"; slot 0 keeps it when the line has
        // fewer than three tokens.
        String[] version = { "null", "null", "null", "null" };
        String str = "/proc/version";
        String[] tokens;
        
        try {
            FileReader fileReader = new FileReader(str);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            str = bufferedReader.readLine();
            // A /proc/version line such as "Linux version 3.4.0-perf …" gives "3.4.0-perf" as
            // token 2.
            tokens = str.split("\\s+");
            if (tokens.length > 2) {
                version[0] = tokens[2];
            }
            bufferedReader.close();
            // Slots 1 to 3 are filled only if reading the file succeeded; an exception skips them.
            version[1] = android.os.Build.VERSION.RELEASE;
            version[2] = android.os.Build.MODEL;
            version[3] = android.os.Build.DISPLAY;
        } catch (Exception e) {
        }

        return version;
    }

    /**
     * True when the model from getVersion matches and the kernel major number is 2, so "2.6.35"
     * splits to "2" and gives true.
     */
    public static boolean checkIsShowHuaweiLayout() {
        String[] version = DeviceUtils.getVersion();
        boolean isHuaweiLayout = false;

        if (version[2].toLowerCase().contains("huawei")) {
            String[] kernalVersion = version[0].split("\\.");
            if (kernalVersion != null && kernalVersion.length > 0
                    && Integer.parseInt(kernalVersion[0]) == 2)
                isHuaweiLayout = true;
        }

        return isHuaweiLayout;
    }

    /**
     * True when the model from getVersion contains the target text or the manufacturer equals it.
     * If that throws, it falls back to a substring check on the manufacturer.
     */
    public static boolean isHuawei() {
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        try {
            if(!getVersion()[2].toLowerCase().contains("huawei")){
	            if(manufacturer == null)
	            	return false;
	            else if(!manufacturer.equalsIgnoreCase("huawei")){
	            	return false;
	            }
            }
            return true;
        } catch (Exception e) {
            if (manufacturer.contains("huawei"))
                return true;
        }
        return false;
    }

    public static boolean isHuaweiP6() {
        return (isHuawei() && android.os.Build.MODEL.equalsIgnoreCase("huawei p6-u06"));
    }
    
    public static boolean isOppo() {
    	String brand = Build.BRAND.toLowerCase();
    	return brand.contains("oppo");
    }
    
    public static boolean isMoto() {
    	String brand = Build.BRAND.toLowerCase();
    	return brand.contains("moto");
    }
    
    public static boolean isOnePlus() {
    	String brand = Build.BRAND.toLowerCase();
    	return brand.contains("oneplus");
    }

    public static boolean isOppoColor2_0Version() {
        String[] version = getVersion();
        if (version == null || version.length < 3) {
            return false;
        }
        if (isOppo() && version[2].toLowerCase().contains("x9007")) {
            return true;
        }
        return false;
    }
    
    
    
    public static boolean isXiaoMi(){
    	String manufacturer = android.os.Build.MANUFACTURER.toLowerCase(Locale.getDefault());
    	return manufacturer.contains("xiaomi");
    }
    
    public static boolean isEMUI23(){
    	// A device without the property returns the default "unkonw", which matches none of the
    	// versions checked here.
    	String emui = SystemProperties.get("ro.build.version.emui", "unkonw");
    	if(emui == null) return false;
    	return emui.equalsIgnoreCase("EmotionUI_2.3");
    }
    
    public static boolean isEMUI30(){
    	String emui = SystemProperties.get("ro.build.version.emui", "unkonw");
    	if(emui == null) return false;
    	return emui.equalsIgnoreCase("EmotionUI_3.0");
    }
    
    public static boolean isEMUI31(){
        String emui = SystemProperties.get("ro.build.version.emui", "unkonw");
        if(emui == null) return false;
        return emui.equalsIgnoreCase("EmotionUI_3.1");
    }
    
    public static boolean isXiaoMiLowVersion(){
    	String model = android.os.Build.MODEL;
    	return model != null && (model.equalsIgnoreCase("MI 2") || model.equalsIgnoreCase("MI 2A"));
    }


    public static boolean isVivo() {
        return Build.BRAND.toLowerCase().contains("vivo");
    }

    public static boolean isAboveColoerOSV3(){
    	String brand = android.os.Build.BRAND;
    	// A value such as "V3.0.0" gives first part "V3" and version 3, so true; "V2.1" gives
    	// false. The brand must also match.
    	String clrVerion = SystemProperties.get("ro.build.version.opporom", "unkonw"); //V3.0.0
    	if(clrVerion == null || brand == null) return false;
    	if(!brand.toLowerCase().equalsIgnoreCase("oppo")) return false;
    	String[] parts = clrVerion.split("\\.");    	
    	if(parts.length >= 1){
    		if(parts[0].toLowerCase().startsWith("v")){
    			String vPart = parts[0];
    			if(vPart.length() < 2) return false;
    			try{
    				int v = Integer.parseInt(vPart.substring(1, vPart.length()));
    				if(v >= 3) return true;
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    	}
    	return false;
    }

    public static boolean isAboveFunTouchOSV2_5() {
        try {
            String versionName = SystemProperties.get("ro.vivo.rom.version", "unkonw");
            String brand = android.os.Build.BRAND;
            if (versionName == null || brand == null) {
                return false;
            }
            if (!brand.toLowerCase().equalsIgnoreCase("vivo")) {
                return false;
            }
            // "rom_2.5.1" gives major 2 and minor 5, so true. "rom_2.1" gives false and "rom_3.0"
            // gives true, because any major above 2 passes.
            String[] parts = versionName.split("\\_");
            if (parts.length >= 2 && parts[0].toLowerCase().startsWith("rom")) {
                String romVersion = parts[1];//2.1.1
                String[] romVersionSpilt = romVersion.split("\\.");
                if (romVersionSpilt.length < 2) {
                    return false;
                }
                int versionOne = Integer.parseInt(romVersionSpilt[0]);
                int versionTwo = Integer.parseInt(romVersionSpilt[1]);
                // Passes when major > 2, or when major == 2 and minor >= 5.
                if (versionOne>=2 && (versionOne!=2 || versionTwo >= 5)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean isSonyAbove7(){
    	// VERSION_CODES.N is API level 24.
    	return Build.BRAND.equalsIgnoreCase("sony") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isMeizu(){
        String brand = android.os.Build.BRAND;
        if(brand == null) return false;
        return brand.toLowerCase().equals("meizu");
    }
    
    public static boolean isM5Note(){
        String brand = android.os.Build.BRAND;
        if(brand == null) return false;
        return brand.toLowerCase().equals("m5 note");
    }
    
    public static boolean isEMUI(){
        // Decided only by the ROM name that RomUtils reports.
        return TextUtils.equals(RomUtils.getRomName(),"EmotionUI");
    }
    
    public static boolean isOppoA31(){
        String model = android.os.Build.MODEL;
        if(model == null) return false;
        return model.toLowerCase().equals("a31");
    }

}
