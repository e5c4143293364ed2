/*
 * Runtime-retained annotation that marks a field as a column and carries its value type, name,
 * default value, primary-key flag and index-column flag.
 */
package ch.dorlevan.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	public enum Type
	{
		String, Integer, Long, Boolean, Double
	}
	
	boolean primary() default false;
	String name() default "<DEFAULT NAME>";
	Type type();
	String defaultValue() default "";
	boolean setToIndexColumn() default false;
}
