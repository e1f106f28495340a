package com.cmcm.permission.sdk.rom.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * cm_cn_permission.json: its version and its ROM entries by id, in file order.
 */
public class RomInfoData {
    private int version;
    private Map<Integer, RomItem> romMap = new LinkedHashMap<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Map<Integer, RomItem> getRomMap() {
        return romMap;
    }

    public void setRomMap(LinkedHashMap<Integer, RomItem> romMap) {
        this.romMap = romMap;
    }
}
