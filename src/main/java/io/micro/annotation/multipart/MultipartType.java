/*
 * Runtime annotation carrying one string that can be put on parameters, methods and fields and
 * read through reflection at each.
 */
package io.micro.annotation.multipart;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the custom "media part type".
 */
@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MultipartType {

	// Has no default, so every use must give a value.
	String value();
	
}
