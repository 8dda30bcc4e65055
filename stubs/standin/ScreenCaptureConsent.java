/*
 * Stand-in for the system's screen-capture consent, which Robolectric lacks. grant() answers as a
 * user who allows capture: the RESULT_OK data that MediaProjectionManager.getMediaProjection takes,
 * a binder carrying a projection that allows what it is asked.
 */
package standin;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ScreenCaptureConsent {

    public static Intent grant() {
        Binder binder = new Binder();
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> type = method.getReturnType();
                        // Everything is allowed, display flags stay as asked, and no task is captured.
                        return type == boolean.class ? true : type == int.class ? (args == null ? -1 : args[0]) : null;
                    }
                });
        binder.attachInterface((IMediaProjection) projection, IMediaProjection.class.getName());
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
    }
}
