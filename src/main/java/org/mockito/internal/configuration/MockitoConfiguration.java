package org.mockito.internal.configuration;

import org.mockito.ReturnValues;

/**
 * Global configuration of the {@link ReturnValues} used for unstubbed invocations.
 */
@Deprecated
public interface MockitoConfiguration {
    /**
     * Restores default values to global settings.
     */
    void resetReturnValues();
    
    /**
     * @return current return values for unstubbed invocations.
     */
    ReturnValues getReturnValues();
    
    /**
     * @param rv sets return values.
     */
    void setReturnValues(ReturnValues rv);
}
