/*
 * Adds or removes a listing from the user's favorites with GET requests to the brand's configured
 * URLs, naming the listing by MLS id and MLS number. The constructor applies stored credentials
 * before it reads the brand config, and each method returns the parsed status as is.
 */
package com.aldevex.http;

import com.aldevex.exceptions.AldeVexException;
import com.aldevex.mappers.ResponseStatusMapper;
import com.aldevex.models.ResponseStatus;

import app.brand.BrandConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FavoriteService extends BaseHttpService {
    protected BrandConfig config;

    public FavoriteService() {
        applyStoredCredentials();
        config = BrandConfig.getInstance();
    }

    public ResponseStatus addFavorite(String propertyId, String clientId, int mlsId, String mlsNumber) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<String, String>();
        // An MLS id of 0 stands for none given and is replaced by the brand's market number; any
        // other id, such as 5, is sent as "5".
        mlsId = mlsId == 0 ? config.getInt("mraMarketNumber") : mlsId;
        params.put("mls_id", String.valueOf(mlsId));
        params.put("mls_number", mlsNumber);

        return getWithParams(config.getString("mraAddFavoriteUrl"), params, new ResponseStatusMapper());
    }

    public ResponseStatus removeFavorite(String propertyId, String clientId, int mlsId, String mlsNumber) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<String, String>();
        mlsId = mlsId == 0 ? config.getInt("mraMarketNumber") : mlsId;
        params.put("mls_id", "" + String.valueOf(mlsId));
        params.put("mls_number", mlsNumber);

        return getWithParams(config.getString("mraRemoveFavoriteUrl"), params, new ResponseStatusMapper());
    }
}
