/*
 * Fluent, mutable settings for reading an API spec: a message interpolator, a locale that defaults
 * to English, a scan-all flag and a set of ignored routes. Each setter returns this so calls can
 * chain, and messages() returns null until messages(String, String) has been called.
 */
package io.micro.openapi;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class ReaderConfig {
    /**
     * Message interpolator for generated the localized messages type
     */
    private ApidocMessages apidocMessages;
    
    /**
     * Specific locale for internationalization of messages stuff
     */
    private Locale locale = Locale.ENGLISH;
    
    /**
     * True if scan all resources
     */
    private boolean scanAllResources;
    
    /**
     * Which API route being ignored
     */
    private Collection<String> ignoredRoutes = Collections.emptySet();

    public ApidocMessages messages() {
        return apidocMessages;
    }
    
    /**
     * Each call builds a new interpolator and replaces any earlier one; the two-argument
     * ApidocMessages constructor falls back to the properties format for the given format name.
     */
    public ReaderConfig messages(String messagesBaseName, String messagesFormat) {
        this.apidocMessages = new ApidocMessages(messagesBaseName, messagesFormat);
        return this;
    }
    
    public Locale locale() {
        return locale;
    }
    
    public ReaderConfig locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public boolean isScanAllResources() {
        return scanAllResources;
    }

    public ReaderConfig scanAllResources(boolean scanAllResources) {
        this.scanAllResources = scanAllResources;
        return this;
    }

    public Collection<String> ignoredRoutes() {
        return ignoredRoutes;
    }

    /**
     * Null or empty input becomes the shared empty set; otherwise an immutable copy is stored, so
     * later changes to the caller's collection have no effect and duplicates collapse.
     */
    public ReaderConfig ignoredRoutes(Collection<String> ignoredRoutes) {
        this.ignoredRoutes = ignoredRoutes == null || ignoredRoutes.isEmpty() 
                ? Collections.emptySet() : ImmutableSet.copyOf(ignoredRoutes);
        return this;
    }  
}
