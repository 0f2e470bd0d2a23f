package io.micro.core.provider.multipart;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.jboss.resteasy.plugins.providers.multipart.InputPart;

/**
 * A special MultipartInput interface for multipart data for transferring from client to server.
 * 
 */
public interface MultipartFormDataInput extends MultipartInput {

	/**
	 * Get multipart data as map.
	 * 
	 * @return map from data field name to list of data fragment
	 */
	public Map<String, List<InputPart>> getFormDataMap();

	/**
	 * Get data field's value by name and specific type.
	 * 
	 * @param <T> the component type
	 * @param name name of the field
	 * @param type type class of return value
	 * @param genericType type include genericType
	 * @return data value
	 * @throws IOException if failure to read data.
	 */
	public <T> T getFormDataPart(String name, Class<T> type, Type genericType) throws IOException;

	/**
	 * Get field's value by name and type.
	 * @param name name of field
	 * @param type the generic type template
	 * @return the field's value
	 * @throws IOException if failure to read data.
	 */
	public <T> T getFormDataPart(String name, GenericType<T> type) throws IOException;

}
