/*
 * Unified ad request parameters built from request parameters, targeting info and data
 * restrictions, also exposed through the RequestParams contract.
 */
package io.bidmachine;

import contracts.RequestParams;
import models.DataRestrictions;
import models.TargetingInfo;

public final class ExtendedUnifiedAdRequestParams extends UnifiedAdRequestParamsImpl implements RequestParams {
    public ExtendedUnifiedAdRequestParams(AdRequestParameters adRequestParameters, TargetingInfo targetingInfo, DataRestrictions dataRestrictions) {
        super(adRequestParameters, targetingInfo, dataRestrictions);
    }
}
