package com.cmcm.permission.sdk.rom.data;

/**
 * One ROM entry: its id, name and the features a device must have to match it.
 */
public class RomItem {
    private int id;
    private String name;
    private FeatureInfo featureInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FeatureInfo getFeatureInfo() {
        return featureInfo;
    }

    public void setFeatureInfo(FeatureInfo featureInfo) {
        this.featureInfo = featureInfo;
    }
}
