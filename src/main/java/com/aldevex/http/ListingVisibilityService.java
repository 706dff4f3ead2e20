/*
 * Hides or unhides a listing for the user with GET requests to the brand's configured URLs, naming
 * the listing by MLS id and MLS number. The constructor applies stored credentials before it reads
 * the brand config, and each method returns the parsed status as is.
 */
package com.aldevex.http;

import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.models.ResponseStatus;

import app.brand.BrandConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ListingVisibilityService extends BaseHttpService {
    protected BrandConfig config;

    public ListingVisibilityService() {
        applyStoredCredentials();
        config = BrandConfig.getInstance();
    }

    public ResponseStatus hideListing(String appId, String propertyId, int mlsId, String mlsNumber) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<String, String>();
        // An MLS id of 0 stands for none given and is replaced by the brand's market number; any
        // other id, such as 12, is sent as "12".
        mlsId = mlsId == 0 ? config.getInt("mraMarketNumber") : mlsId;
        params.put("mls_id", String.valueOf(mlsId));
        params.put("mls_number", mlsNumber);

        return getWithParams(config.getString("mraHideListingUrl"), params, new ResponseStatusMapper());
    }

    public ResponseStatus unhideListing(String appId, String propertyId, int mlsId, String mlsNumber) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<String, String>();
        mlsId = mlsId == 0 ? config.getInt("mraMarketNumber") : mlsId;
        params.put("mls_id", "" + String.valueOf(mlsId));
        params.put("mls_number", mlsNumber);

        return getWithParams(config.getString("mraUnhideListingUrl"), params, new ResponseStatusMapper());
    }
}
