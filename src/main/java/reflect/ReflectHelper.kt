package reflect

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import guard.ErrorGuard

// Reflection lookups that return null instead of throwing.
object ReflectHelper {

    @JvmStatic
    fun forName(className: String): Class<*>? {
        // When ErrorGuard has disabled this helper, every lookup returns null without trying.
        if (ErrorGuard.isDisabled(ReflectHelper::class.java)) return null
        return try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            // A missing class is an expected outcome and is not reported; any other throwable goes
            // to ErrorGuard.
            null
        } catch (t: Throwable) {
            ErrorGuard.handleError(t, ReflectHelper::class.java)
            null
        }
    }

    @JvmStatic
    fun findMethod(clazz: Class<*>, methodName: String, vararg args: Class<*>): Method? {
        if (ErrorGuard.isDisabled(ReflectHelper::class.java)) return null
        return try {
            clazz.getMethod(methodName, *args)
        } catch (e: NoSuchMethodException) {
            null
        } catch (t: Throwable) {
            ErrorGuard.handleError(t, ReflectHelper::class.java)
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
        if (ErrorGuard.isDisabled(ReflectHelper::class.java)) return null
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
            ErrorGuard.handleError(t, ReflectHelper::class.java)
            null
        }
    }
}
