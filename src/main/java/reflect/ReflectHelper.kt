package reflect

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import com.facebook.internal.instrument.crashshield.CrashShieldHandler

// Reflection lookups that return null instead of throwing.
object ReflectHelper {

    @JvmStatic
    fun forName(className: String): Class<*>? {
        // When CrashShieldHandler has marked this helper crashing, every lookup returns null without trying.
        if (CrashShieldHandler.isObjectCrashing(ReflectHelper::class.java)) return null
        return try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            // A missing class is an expected outcome and is not reported; any other throwable goes
            // to CrashShieldHandler.
            null
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, ReflectHelper::class.java)
            null
        }
    }

    @JvmStatic
    fun findMethod(clazz: Class<*>, methodName: String, vararg args: Class<*>): Method? {
        if (CrashShieldHandler.isObjectCrashing(ReflectHelper::class.java)) return null
        return try {
            clazz.getMethod(methodName, *args)
        } catch (e: NoSuchMethodException) {
            null
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, ReflectHelper::class.java)
            null
        }
    }

    @JvmStatic
    fun invokeMethod(
        clazz: Class<*>,
        method: Method,
        instance: Any?,
        vararg args: Any?
    ): Any? {
        if (CrashShieldHandler.isObjectCrashing(ReflectHelper::class.java)) return null
        return try {
            // A null instance passes through for static methods; an instance that is not a clazz
            // makes cast throw, which the last handler reports.
            val target = instance?.let { clazz.cast(it) }
            method.invoke(target, *args)
        } catch (e: IllegalAccessException) {
            null
        } catch (e: InvocationTargetException) {
            // An exception thrown by the invoked method itself is not reported and gives null.
            null
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, ReflectHelper::class.java)
            null
        }
    }
}
