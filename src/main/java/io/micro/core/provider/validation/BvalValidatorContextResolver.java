/*
 * Plugs Apache BVal into RESTEasy's validation hooks. One Validator, built with the given message
 * interpolator, checks whole beans, method parameters and return values. The object serves as both
 * the context resolver and the validator it returns. Each check throws as soon as a call yields
 * violations.
 */
package io.micro.core.provider.validation;

import java.lang.reflect.Method;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.MessageInterpolator;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import org.apache.bval.jsr.ApacheValidationProvider;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.validation.GeneralValidator;

/**
 * Gives RESTEasy a validator of resource parameters, return values and @Valid beans, backed by
 * Apache BVal. A violation is thrown as a ConstraintViolationException.
 */
@Provider
public class BvalValidatorContextResolver implements ContextResolver<GeneralValidator>, GeneralValidator {

	/**
	 * Built once and shared by all requests; Bean Validation validators are thread-safe.
	 */
	private final Validator validator;

	public BvalValidatorContextResolver(MessageInterpolator messageInterpolator) {
		// The interpolator turns templates such as {item.name.size} into the messages of the
		// violations.
		this.validator = Validation.byProvider(ApacheValidationProvider.class).configure()
				.messageInterpolator(messageInterpolator).buildValidatorFactory().getValidator();
	}

	@Override
	public GeneralValidator getContext(Class<?> type) {
		// The same validator is returned whatever type is asked for.
		return this;
	}

	@Override
	public void validate(HttpRequest request, Object object, Class<?>... groups) {
		check(validator.validate(object, groups));
	}

	@Override
	public void validateAllParameters(HttpRequest request, Object object, Method method, Object[] parameterValues,
			Class<?>... groups) {
		check(validator.forExecutables().validateParameters(object, method, parameterValues, groups));
	}

	@Override
	public void validateReturnValue(HttpRequest request, Object object, Method method, Object returnValue,
			Class<?>... groups) {
		check(validator.forExecutables().validateReturnValue(object, method, returnValue, groups));
	}

	@Override
	public boolean isValidatable(Class<?> clazz) {
		// A class with no constraint at all is reported as not validatable.
		return validator.getConstraintsForClass(clazz).isBeanConstrained();
	}

	@Override
	public boolean isMethodValidatable(Method method) {
		// Bean Validation returns null for a method without constraints, so only constrained
		// methods count.
		return validator.getConstraintsForClass(method.getDeclaringClass())
				.getConstraintsForMethod(method.getName(), method.getParameterTypes()) != null;
	}

	/**
	 * Violations are thrown where they are found, so there is nothing left to check.
	 */
	@Override
	public void checkViolations(HttpRequest request) {
	}

	private static <T> void check(Set<ConstraintViolation<T>> violations) {
		// An empty set means the call passed; otherwise every violation of this one call goes into
		// a single exception.
		if (!violations.isEmpty()) {
			throw new ConstraintViolationException(violations);
		}
	}
}
