package com.simple.apps.backup.contacts.util;

import java.util.List;

/**
 * The update feed that AdmobUtil.connect downloads from ADMOB_URL and parses with Gson: one entry
 * per app.
 */
@lombok.Data
public class AdmobList {

    private List<Data> dataList;

    @lombok.Data
    public static class Data {
        private String packageName;
        /** A package to send users to instead of this app; forces the move dialog. */
        private String moveingName;
        private String versionCode;
        /** A package to recommend when it isn't installed. */
        private String downloadPkg;
        /** The lowest API level that downloadPkg runs on. */
        private String downloadApi;
        private String translateUrl;
    }
}
