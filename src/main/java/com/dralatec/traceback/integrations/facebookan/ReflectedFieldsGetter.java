package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.IntegrationUtils;

import java.lang.reflect.Field;

/**
 * Gives an object's fields, those of its superclasses included.
 */
final class ReflectedFieldsGetter implements IntegrationUtils.FieldGetter {

    ReflectedFieldsGetter(FacebookAudienceIntegration integration) {
    }

    @Override
    public Field[] get(Object o) {
        // Superclass fields are included, so values kept in a base class are found.
        return IntegrationUtils.getFields(o, true);
    }
}
