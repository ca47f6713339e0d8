/*
 * Gson reply holding the account's Feature list; getFeatures returns null when the key is absent,
 * and isEmpty counts that as empty.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The features of the viewer's account, with their limits.
 */
public class FeaturesHTTP {

    @SerializedName("Features")
    @Expose
    private List<Feature> features = null;

    public List<Feature> getFeatures() {
        return features;
    }

    public boolean isEmpty() {
        return features == null || features.isEmpty();
    }
}
