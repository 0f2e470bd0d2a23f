package io.micro.core.provider.validation;

import io.micro.common.nls.NLSMessageInterpolator;
import io.micro.common.nls.ResourceFormat;

import java.util.Locale;

import javax.validation.MessageInterpolator;

import org.apache.bval.jsr.DefaultMessageInterpolator;

/**
 * Takes {key} templates from a .properties bundle; what the bundle lacks, such as
 * {javax.validation.constraints.NotNull.message} or a constraint attribute like {min}, is left to
 * Bean Validation's own messages.
 */
public class SimpleMessageInterpolator extends NLSMessageInterpolator {

	private final MessageInterpolator defaultInterpolator = new DefaultMessageInterpolator();

	public SimpleMessageInterpolator(String messagesBaseName, Locale defaultLocale) {
		super(messagesBaseName, null, ResourceFormat.PROPERTIES, defaultLocale);
	}

	@Override
	public String interpolate(String messageTemplate, Context context, Locale locale) {
		return defaultInterpolator.interpolate(super.interpolate(messageTemplate, context, locale), context, locale);
	}
}
