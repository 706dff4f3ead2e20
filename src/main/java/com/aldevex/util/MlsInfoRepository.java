/*
 * Downloads the customer's MLS records from the customers/mlses endpoint and keeps them in a
 * process-wide singleton keyed by MLS id. refresh must run off the main thread and swaps in the
 * fetched map. The lookups read that map and return null until a refresh has filled it or when an
 * id is absent.
 */
package com.aldevex.util;

import android.os.Looper;
import android.text.TextUtils;

import app.brand.BrandConfig;
import com.aldevex.BaseApplication;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.mappers.MlsInfoMapper;
import com.aldevex.models.ApiTypeResultMap;
import com.aldevex.models.MlsInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class MlsInfoRepository {
    private static MlsInfoRepository instance;

    /**
     * Null until the first off-main-thread refresh succeeds; each refresh replaces the whole map
     * rather than merging into it.
     */
    private Map<Integer, MlsInfo> mlsInfoMap;

    public static MlsInfoRepository getInstance() {
        if (instance == null) {
            instance = new MlsInfoRepository();
        }
        return instance;
    }

    private ApiTypeResultMap<Integer, MlsInfo> fetchMlsInfo() throws AldeVexException, IOException {
        BrandConfig config = BrandConfig.getInstance();

        String url = BaseApplication.getBaseMraUrl() + "/customers/mlses/";
        // Path is base URL plus /customers/mlses/ plus the brand's customer short code, with
        // include_mls_details=1 sent as a query parameter.
        String mlsRequest = url + config.getString("mraCustomerShortCode");

        if (!TextUtils.isEmpty(mlsRequest)) {
            BaseHttpService service = BaseHttpService.create();
            Map<String, String> params = new HashMap<>();
            params.put("include_mls_details", "1");
            return service.getWithParams(mlsRequest, params, new MlsInfoMapper());
        } else {
            return new ApiTypeResultMap<>();
        }
    }

    /**
     * On the main thread it only logs an error and returns, leaving the map as it was; network or
     * mapping exceptions propagate and also leave the map unchanged.
     */
    public void refresh() throws AldeVexException, IOException {
        // Determine if we're on the UI thread
        boolean onUiThread = false;

        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            onUiThread = true;
        Logger.info("Downloading MLS data. Is on UIThread? " + onUiThread);

        if (onUiThread) {
            Logger.error("MLS info update must be called on a background thread");
        } else {
            ApiTypeResultMap<Integer, MlsInfo> result = fetchMlsInfo();
            mlsInfoMap = result.getResultList();
        }
    }

    public Map<Integer, MlsInfo> getMlsInfoMap() {
        return mlsInfoMap;
    }

    public String getMlsName(int mlsId) {
        String mlsName = null;
        if (mlsInfoMap != null) {
            MlsInfo mlsInfo = mlsInfoMap.get(mlsId);
            if (mlsInfo != null) {
                mlsName = mlsInfo.getName();
            }
        }
        return mlsName;
    }

    /**
     * Gives a name only when exactly one MLS is cached; a map of size 2 yields null.
     */
    public String getSingleMlsName() {
        String mlsName = null;
        if (mlsInfoMap != null && mlsInfoMap.size() == 1) {
            MlsInfo mlsInfo = mlsInfoMap.values().iterator().next();
            if (mlsInfo != null) {
                mlsName = mlsInfo.getName();
            }
        }
        return mlsName;
    }

    public String getMlsCode(int mlsId) {
        String mlsCode = null;
        if (mlsInfoMap != null) {
            MlsInfo mlsInfo = mlsInfoMap.get(mlsId);
            if (mlsInfo != null) {
                // The code returned is the entry's description field.
                mlsCode = mlsInfo.getDescription();
            }
        }
        return mlsCode;
    }
}
