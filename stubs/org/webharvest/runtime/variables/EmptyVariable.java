// Stand-in for Web-Harvest's empty value.
package org.webharvest.runtime.variables;

public class EmptyVariable extends Variable {
    public static final EmptyVariable INSTANCE = new EmptyVariable();

    @Override
    public Object getWrappedObject() {
        return null;
    }
}
