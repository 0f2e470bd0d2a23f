package io.micro.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies the API version of the annotated type.
 * 
 * <p>
 * The default value of API version is: {@code v1}
 * 
 * @see RESTful
 */
@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiVersion {

  // Required element with no default: each annotated type names its own version, such as v1.
  String value();

}
