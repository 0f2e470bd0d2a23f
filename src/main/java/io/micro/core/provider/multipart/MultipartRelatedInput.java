/*
 * Read side of a multipart/related body: type, start and start-info parameters, root part and
 * related parts map.
 */
package io.micro.core.provider.multipart;

import java.util.Map;

import org.jboss.resteasy.plugins.providers.multipart.InputPart;

public interface MultipartRelatedInput extends MultipartInput {

	String getType();
	
	String getStart();
	
	String getStartInfo();
	
	InputPart getRootPart();
	
	Map<String, InputPart> getRelatedMap();
}
