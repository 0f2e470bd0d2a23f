package io.micro.common.net;

import javax.ws.rs.core.StreamingOutput;

public final class Responses {

    /**
     * A response body that writes the given bytes as they are.
     */
    public static StreamingOutput streamingBinary(byte[] data) {
        return output -> output.write(data);
    }

    private Responses() {
        throw new AssertionError();
    }
}
