package io.micro.core.provider.multipart;

import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.plugins.providers.multipart.MultipartOutput;
import org.jboss.resteasy.plugins.providers.multipart.OutputPart;

public class MultipartRelatedOutput extends MultipartOutput {

	private String startInfo;
	
	/**
	 * The root is the first part added, so parts must be added in order; with no parts,
	 * List.get(0) throws IndexOutOfBoundsException.
	 */
	public OutputPart getRootPart() {
		return getParts().get(0);
	}

    /**
     * Add a body part with content id and content transfer encoding.
     *
     * @param entity      the body part entity
     * @param mediaType   the media type of the body part
     * @param contentId	  the id of body part. 
     * @param contentTransferEncoding the encoding of body part
     * @return the added body part instance
     * @see OutputPart
     */
    public OutputPart addPart(final Object entity,
                                 final MediaType mediaType,
                                 final String contentId,
                                 final String contentTransferEncoding
                                 ) {
    	OutputPart outputPart = super.addPart(entity, mediaType);
    	
		// A null argument leaves that header unset. putSingle replaces any value already present
		// for the header.
		if (contentTransferEncoding != null) {
			outputPart.getHeaders().putSingle("Content-Transfer-Encoding", contentTransferEncoding);
		}
		if (contentId != null) {
			outputPart.getHeaders().putSingle("Content-ID", contentId);
		}
        return outputPart;
    }

	public String getStartInfo() {
		return startInfo;
	}

	public void setStartInfo(String startInfo) {
		this.startInfo = startInfo;
	}
    
    
}
