package org.mockito.internal.progress;

import org.mockito.stubbing.Answer;

/**
 * Temporary interface that is used by new public API.
 */
public interface NewOngoingStubbing<T> {
    NewOngoingStubbing<T> thenAnswer(Answer<?> answer);

    NewOngoingStubbing<T> thenReturn(T value);

    /**
     * The first value is separate, so at least one value must be given.
     */
    NewOngoingStubbing<T> thenReturn(T value, T... values);

    NewOngoingStubbing<T> thenThrow(Throwable... throwable);
}
