/*
 * Lets an object report whether it prints over several lines, and supply that multiline text.
 */
package org.mockito.internal.invocation;

public interface CanPrintInMultilines {

    public boolean printsInMultilines();

    public String toMultilineString();

    @Override
    public abstract String toString();
}
