/*
 * Single aspect instance whose afterExecution logs the join point's short signature at debug
 * level.
 */
package unnamed;

import com.dorvizo.casamiel.utils.LogUtils;

import org.aspectj.lang.JoinPoint;

/**
 * 方法执行切面：方法执行完成后记录日志
 */
public class AspectManager {
    private static final String TAG = "AspectManager";
    private static final AspectManager instance = new AspectManager();

    /**
     * aspectOf is the accessor AspectJ expects for fetching a singleton aspect; both accessors
     * return the same object.
     */
    public static AspectManager aspectOf() {
        return instance;
    }

    public static AspectManager getInstance() {
        return instance;
    }

    public void afterExecution(JoinPoint joinPoint) {
        LogUtils.debug(TAG, "after execution: " + joinPoint.toShortString());
    }

}
