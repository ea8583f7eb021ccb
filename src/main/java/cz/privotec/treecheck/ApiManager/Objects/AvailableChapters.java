/*
 * Groups chapter lists by language key and picks the list for a requested language. The
 * constructor turns each map entry into a language and list pair, and getChapters searches those
 * pairs.
 */
package cz.privotec.treecheck.ApiManager.Objects;

import cz.privotec.treecheck.TCApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AvailableChapters {

    public final List<CommonChapters> commonChapters = new ArrayList<>();

    public AvailableChapters(Map<String, List<Chapter>> commonChapters) {
        if (commonChapters != null) {
            for (Map.Entry<String, List<Chapter>> entry : commonChapters.entrySet()) {
                this.commonChapters.add(new CommonChapters(entry.getValue(), entry.getKey()));

            }
        }
    }

    /**
     * Returns the chapters stored under lang, using the app's default language when lang is null.
     * If no key matches, it falls back to the first pair, which depends on the iteration order of
     * the map given to the constructor. With no pairs it returns an empty list.
     */
    public List<Chapter> getChapters(String lang) {
        if (commonChapters == null || commonChapters.size() <= 0) {
            return new ArrayList<>();
        } else {
            if (lang == null) {
                lang = TCApplication.mInstance.defaultTCLanguage();
            }
            for (CommonChapters tmp : commonChapters) {
                if (lang.equals(tmp.lang)) {
                    return tmp.chapters;
                }
            }

            return commonChapters.get(0).chapters;
        }
    }

    static class CommonChapters {
        public final List<Chapter> chapters;
        public final String lang;

        public CommonChapters(List<Chapter> chapters, String lang) {
            this.chapters = chapters;
            this.lang = lang;
        }
    }
}
