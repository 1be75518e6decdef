package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.IntegrationUtils;

/**
 * Accepts a String field that holds a value: where an ad activity keeps its payload.
 */
final class InterstitialFieldChecker implements IntegrationUtils.ObjectFieldChecker {

    /**
     * The integration is not kept.
     */
    InterstitialFieldChecker(FacebookAudienceIntegration integration) {
    }

    @Override
    public boolean check(IntegrationUtils.ObjectField field) {
        // Only fields declared exactly as String match. A String held in an Object field does not.
        return field.getField().getType().equals(String.class) && field.getValue() != null;
    }
}
