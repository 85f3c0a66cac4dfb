package core;

import android.app.Service;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The service's binder; the service sets both fields in onCreate.
 */
public final class AasaBinder extends Binder implements IInterface {
    public Service service;
    public PackageManager packageManager;

    @Override
    public IBinder asBinder() {
        // Returns itself, since this object is both the binder and the interface.
        return this;
    }
}
