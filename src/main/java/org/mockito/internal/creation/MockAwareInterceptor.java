/*
 * A CGLIB method interceptor that handles each proxied call and can also be given the T instance
 * it works for.
 */
package org.mockito.internal.creation;

import java.lang.reflect.Method;

import org.mockito.cglib.proxy.MethodInterceptor;
import org.mockito.cglib.proxy.MethodProxy;

public interface MockAwareInterceptor<T> extends MethodInterceptor {

    @Override
    Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable;

    void setInstance(T  obj);
}
