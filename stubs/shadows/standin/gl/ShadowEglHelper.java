package standin.gl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GL device stand-in: there is no GPU or EGL display here. This shadow of GLSurfaceView's
 * EglHelper lets the GL thread "make" its context and surface, hands it a GL that draws nothing,
 * and paces swaps at about one frame, so the view's renderer runs as it would on a device once
 * the SurfaceHolder callbacks have given it a surface.
 */
@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowEglHelper {
    private static final long FRAME_MILLIS = 16;

    @Implementation
    protected void start() {
    }

    @Implementation
    protected boolean createSurface() {
        return true;
    }

    @Implementation
    protected GL createGL() {
        return (GL) Proxy.newProxyInstance(GL.class.getClassLoader(),
                new Class<?>[] {GL.class, GL10.class, GL11.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> type = method.getReturnType();
                        if (type == void.class || !type.isPrimitive()) {
                            return null;
                        }
                        return Array.get(Array.newInstance(type, 1), 0);
                    }
                });
    }

    @Implementation
    protected int swap() {
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return EGL10.EGL_SUCCESS;
    }

    @Implementation
    protected void destroySurface() {
    }

    @Implementation
    protected void finish() {
    }
}
