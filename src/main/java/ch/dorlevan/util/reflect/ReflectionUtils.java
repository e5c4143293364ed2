/*
 * Calls declared methods and reads declared fields by name, turning off Java access checks first
 * so private members work too. Any exception is printed and null is returned, so a null result can
 * also mean a member that returned null.
 */
package ch.dorlevan.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * This class provides some reflection utility functions.
 *
 */
public final class ReflectionUtils {

	public static Object invokeMethod(Class declaringClazz, Object instance, String methodname) {
		Object result = null;
		try {
			// getDeclaredMethod searches only the given class, not its superclasses, and this
			// overload finds only methods without parameters.
			Method method = declaringClazz.getDeclaredMethod(methodname);
			method.setAccessible(true);
			result = method.invoke(instance);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Object invokeMethodWithArg(Class declaringClazz, Object instance, String methodname, Class argType, Object arg) {
		Object result = null;
		try {
			// argType must be the declared parameter type exactly, for example int.class rather
			// than Integer.class.
			Method m = declaringClazz.getDeclaredMethod(methodname, argType);
			m.setAccessible(true);
			result = m.invoke(instance, arg);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	
	public static Object getFieldValue(Class declaringClazz, Object instance, String fieldname) {
		Object result = null;
		try {
			Field f = declaringClazz.getDeclaredField(fieldname);
			f.setAccessible(true);
			 result = f.get(instance);
		} catch(Exception e) {
			e.printStackTrace();
		} 
		return result;

	}
	
}
