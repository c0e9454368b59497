// Stand-in for Web-Harvest's value wrapper.
package org.webharvest.runtime.variables;

public abstract class Variable {
    public abstract Object getWrappedObject();
}
