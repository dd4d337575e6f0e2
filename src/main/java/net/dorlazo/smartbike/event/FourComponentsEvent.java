/*
 * Event that carries a control code and a Bundle to the components named by simple class name. The
 * varargs array is stored as passed, so a receiver can check whether its own simple name is in
 * getComponentsSimpleName before acting on the code.
 */
package net.dorlazo.smartbike.event;

import android.os.Bundle;

/**
 * @Description 四大组件间的事件: a control code, its data, and the simple class names of the
 * components that should handle it
 */

public class FourComponentsEvent {

    private int control;
    private Bundle bundle;
    private String[] componentsSimpleName;

    public FourComponentsEvent(int control, Bundle bundle, String... componentsSimpleName) {
        this.control = control;
        this.bundle = bundle;
        this.componentsSimpleName = componentsSimpleName;
    }

    public int getControl() {
        return control;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String[] getComponentsSimpleName() {
        return componentsSimpleName;
    }
}
