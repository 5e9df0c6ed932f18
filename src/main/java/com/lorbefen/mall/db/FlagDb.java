/*
 * Keeps one shared FlagDb and a static FlagList filled from a remote JSON file, and answers
 * icon-URL lookups by a flag's cName. getInstance creates the instance on first use and starts the
 * download whenever flagList is still null. The network listener parses the response's data object
 * into FlagList. Until that succeeds, lookups return null.
 */
package com.lorbefen.mall.db;

import android.text.TextUtils;

import com.brilelia.lib.foundation.network.MKNetwork;
import com.lorbefen.mall.utils.JSONModel;

import java.io.Serializable;

import org.json.JSONObject;

public class FlagDb {
    public static FlagDb instance = null;
    public static FlagList flagList = null;

    /**
     * Each call made while flagList is null sends another request. Because onError leaves flagList
     * untouched, a failed download is retried on the next getInstance call.
     */
    public static FlagDb getInstance() {
        if (instance == null) {
            instance = new FlagDb();
        }
        if(flagList == null) {
            getFlagData();
        }
        return instance;
    }

    private static void getFlagData() {
        MKNetwork.getInstance().get("http://cdn.shop.example/data/flag.json", null, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response without a data object also leaves flagList null, so getInstance asks
                // again next time.
                JSONObject data = response.optJSONObject("data");
                if(data != null) {
                    flagList = JSONModel.parseModel(data.toString(), FlagList.class);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Scans the list in order with an exact, case-sensitive match and returns the first matching
     * flag's icon_url. It returns null for an empty name, for a list that has not loaded yet, or
     * when no flag matches.
     */
    public String getFlagIconUrl(String cName) {
        if (flagList != null && flagList.getItem_list() != null && !TextUtils.isEmpty(cName)) {
            for (Flag flag : flagList.getItem_list()) {
                if (cName.equals(flag.getcName())) {
                    return flag.getIcon_url();
                }
            }
        }
        return null;
    }

    /**
     * Target model for JSONModel.parseModel. Its item_list holds the flags that getFlagIconUrl
     * scans.
     */
    public class FlagList extends JSONModel implements Serializable{
        private Flag[] item_list;

        public Flag[] getItem_list() {
            return item_list;
        }

        public void setItem_list(Flag[] item_list) {
            this.item_list = item_list;
        }
    }

    public class Flag {
        private String cName;
        private String eName;
        private String icon_url;

        public String getcName() {
            return cName;
        }

        public void setcName(String cName) {
            this.cName = cName;
        }

        public String geteName() {
            return eName;
        }

        public void seteName(String eName) {
            this.eName = eName;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }
    }
}
