/*
 * Runtime annotation for methods and fields that carries one string, readable through reflection
 * at run time.
 */
package io.micro.annotation.multipart;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MultipartFilename {

	// Has no default, so every use must give a value.
	String value();
	
}
