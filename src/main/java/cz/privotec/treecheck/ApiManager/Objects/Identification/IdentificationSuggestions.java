/*
 * Wraps the suggestions list that Gson deserializes and hands out only the suggestions with a
 * probability of at least 0.04.
 */
package cz.privotec.treecheck.ApiManager.Objects.Identification;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IdentificationSuggestions {
    @SerializedName("suggestions")
    private final List<Identification> suggestions;

    public IdentificationSuggestions(List<Identification> suggestions) {
        this.suggestions = suggestions;
    }

    /**
     * Builds a new list on each call, and null suggestions give an empty list. For example, 0.05
     * is kept and 0.03 is dropped.
     */
    public List<Identification> getSuggestions() {
        List<Identification> vals = new ArrayList<>();

        if (suggestions != null) {
            for (Identification val : suggestions) {
                if (val.probability >= 0.04) {
                    vals.add(val);
                }
            }
        }

        return vals;
    }
}
