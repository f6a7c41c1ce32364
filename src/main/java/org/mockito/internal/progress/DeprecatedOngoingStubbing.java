package org.mockito.internal.progress;

import org.mockito.stubbing.Answer;

/**
 * Temporary interface that will be used during the parallel existence of the
 * old and new API.
 */
public interface DeprecatedOngoingStubbing<T> extends OngoingStubbing {
    /**
     * Each call returns the stubbing itself so calls can be chained.
     */
    DeprecatedOngoingStubbing<T> toAnswer(Answer<?> answer);

    DeprecatedOngoingStubbing<T> toReturn(T value);

    DeprecatedOngoingStubbing<T> toThrow(Throwable throwable);
}
