/*
 * Base for checks that keeps the Context; workertype stays null until a subclass sets it.
 */
package net.fenmetor.hackguardenterprise.logic.worker;

import android.content.Context;

public abstract class Worker implements InterfaceWorker {

    public Context context;
    public String workertype;

    public Worker(Context context) {
        this.context = context;
    }

}
