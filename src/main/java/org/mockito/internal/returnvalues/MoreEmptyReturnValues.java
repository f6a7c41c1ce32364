/*
 * Extends the empty defaults from EmptyReturnValues: where they give null, a String return gets ""
 * and an array return gets a zero-length array.
 */
package org.mockito.internal.returnvalues;

import java.lang.reflect.Array;

import org.mockito.ReturnValues;
import org.mockito.invocation.InvocationOnMock;

public class MoreEmptyReturnValues implements ReturnValues {

    private ReturnValues delegate = new EmptyReturnValues();

    @Override
    public Object valueFor(InvocationOnMock invocation) {
        Object ret = delegate.valueFor(invocation);
        // Only null results are replaced, so any non-null value from the delegate is returned
        // unchanged.
        if (ret == null) {
            Class<?> returnType = invocation.getMethod().getReturnType();

            ret = returnValueFor(returnType);
        }
        return ret;
    }
    
    Object returnValueFor(Class<?> type) {
        // An int[] return type yields new int[0]; any other non-String, non-array type stays null.
        return (type == String.class) ? "" 
                : ((type.isArray()) ? Array.newInstance(type.getComponentType(), 0) : null);
    }
}
