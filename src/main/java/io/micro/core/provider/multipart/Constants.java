package io.micro.core.provider.multipart;

/**
 * The Constants class defines constants used within this package.
 */
final class Constants {
    /**
     * The "boundary" attribute of the Content-Type header.
     */
    static final String BOUNDARY = "boundary";

    /**
     * The "charset" attribute of the Content-Type header.
     */
    static final String CHARSET = "charset";

    /**
     * The "name" attribute of the Content-Disposition header.
     */
    static final String DISPOSITION_NAME = "name";

}
