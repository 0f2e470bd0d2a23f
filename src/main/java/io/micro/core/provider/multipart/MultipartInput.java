package io.micro.core.provider.multipart;

import java.util.List;

import org.jboss.resteasy.plugins.providers.multipart.InputPart;

/**
 * A interface for multipart data.
 * 
 */
public interface MultipartInput {
    /**
     * Get part list in the multipart data.
     * @return the part list
     */
    List<InputPart> getParts();

    /**
     * Get preamble of current MultipartInput.
     * @return preamble
     */
    String getPreamble();
    
    /**
     * Close the MultipartInput.
     *
     */
    void close();
}
