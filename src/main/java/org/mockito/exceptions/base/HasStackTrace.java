/*
 * Lets a type read and replace its array of stack trace elements.
 */
package org.mockito.exceptions.base;

public interface HasStackTrace {

    StackTraceElement[] getStackTrace();
    
    void setStackTrace(StackTraceElement[] stackTrace);
    
}
