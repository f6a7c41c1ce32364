/*
 * Answers each unstubbed invocation by creating a GlobalConfiguration on every call and handing
 * the invocation to its configured ReturnValues.
 */
package org.mockito.internal.returnvalues;

import org.mockito.ReturnValues;
import org.mockito.internal.configuration.GlobalConfiguration;
import org.mockito.invocation.InvocationOnMock;

public class GloballyConfiguredReturnValues implements ReturnValues {
    
    @Override
    public Object valueFor(InvocationOnMock invocation) {
        return new GlobalConfiguration().getReturnValues().valueFor(invocation);
    }
}
