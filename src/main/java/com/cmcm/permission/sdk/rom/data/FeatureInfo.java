package com.cmcm.permission.sdk.rom.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The feature items of a ROM entry; all of them must match.
 */
public class FeatureInfo {
    private final List<FeatureItem> featureInfoItems = new ArrayList<>();

    public List<FeatureItem> getFeatureInfoItems() {
        return featureInfoItems;
    }

    public void addFeature(FeatureItem item) {
        featureInfoItems.add(item);
    }

    /**
     * A Build field or "ro." property (key), the text or number to compare with (value) and how
     * (condition).
     */
    public static class FeatureItem {
        private String key;
        private String value;
        private String condition;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }
    }
}
